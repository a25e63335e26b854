/*
 * Maps LinkedTermPageViewContentParams to and from a JSON object keyed content_created,
 * content_author, content_section, content_type and tags. One nullable String adapter serves the
 * four text fields, and a List<String> adapter serves tags. fromJson records the keys present in a
 * bitmask, then builds the object directly when all five were seen. Otherwise it uses a cached
 * reflective constructor that receives the mask, so missing fields fall back to their declared
 * null defaults. toJson always writes all five names in that order.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LinkedTermPageViewContentParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkedTermPageViewContentParams>() {
    /**
     * selectName returns the index of a name in this list. The order here therefore fixes the case
     * numbers 0 to 4 and the bit that each case clears.
     */
    private val options = JsonReader.Options.of("content_created", "content_author",
        "content_section", "content_type", "tags")

    private val nullableStringAdapter = moshi.adapter(String::class.java, emptySet(),
        "contentCreated")

    /**
     * Built from List and String as a parameterized type so that Moshi resolves an element adapter
     * for String.
     */
    private val nullableListOfStringAdapter =
            moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<LinkedTermPageViewContentParams>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LinkedTermPageViewContentParams)"

    override fun fromJson(reader: JsonReader): LinkedTermPageViewContentParams {
        var contentCreated: String? = null
        var contentAuthor: String? = null
        var contentSection: String? = null
        var contentType: String? = null
        var tags: List<String>? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names are skipped together with their values. A repeated known name
            // overwrites the earlier value, and its bit is already cleared.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    contentCreated = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    contentAuthor = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    contentSection = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    contentType = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has bits 0 to 4 cleared, meaning all five keys appeared. Example:
        // {"tags":["a"]} clears only bit 4, giving 0xffffffef, so the reflective constructor fills
        // the first four fields with their defaults.
        if (mask == 0xffffffe0.toInt()) {
            return LinkedTermPageViewContentParams(
                contentCreated = contentCreated,
                contentAuthor = contentAuthor,
                contentSection = contentSection,
                contentType = contentType,
                tags = tags
            )
        } else {

            val localConstructor: Constructor<LinkedTermPageViewContentParams> =
                this.constructorRef ?:
                    LinkedTermPageViewContentParams::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                    this.constructorRef = it
                    }
            // Passes the mask so that constructor parameters whose bits are still set take their
            // defaults. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                contentCreated,
                contentAuthor,
                contentSection,
                contentType,
                tags,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LinkedTermPageViewContentParams?) {
        // Null input throws rather than writing JSON null, so callers that need null output must
        // wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("content_created")
        nullableStringAdapter.toJson(writer, value.contentCreated)

        writer.name("content_author")
        nullableStringAdapter.toJson(writer, value.contentAuthor)

        writer.name("content_section")
        nullableStringAdapter.toJson(writer, value.contentSection)

        writer.name("content_type")
        nullableStringAdapter.toJson(writer, value.contentType)

        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value.tags)

        writer.endObject()
    }
}
