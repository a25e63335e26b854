/*
 * Converts between JSON objects with the keys type, user_token and term_id and
 * CheckSubscriptionResponse values. fromJson maps each known key to an index through the options
 * table, reads its value with one shared nullable String adapter, and records which keys it saw in
 * a bit mask. When every key was seen it calls the normal constructor. Otherwise it calls the
 * Kotlin defaults constructor through reflection and caches that constructor in a volatile field
 * for later calls. toJson writes the same three keys in a fixed order.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CheckSubscriptionResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CheckSubscriptionResponse>() {

    /**
     * The order of these names sets the indexes 0, 1 and 2 returned by selectName, so it must
     * match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "user_token",
        "term_id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")

    /**
     * Volatile so a constructor found by one thread is seen by others; two threads may both look
     * it up, which only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CheckSubscriptionResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CheckSubscriptionResponse)"

    override fun fromJson(reader: JsonReader): CheckSubscriptionResponse {
        var type: String? = null
        var userToken: String? = null
        var termId: String? = null
        // All bits start set, meaning "not seen"; each key found clears its own bit, and a set bit
        // later tells the defaults constructor to use the default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    // A key present with a JSON null still clears its bit, so null is passed
                    // explicitly rather than taken from the default.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    userToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    termId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The value 0xfffffff8 has only the low three bits clear, which happens only when all
        // three keys were read; for example, with only type and term_id present, the mask is
        // 0xfffffffa and the reflective path is taken.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CheckSubscriptionResponse(type, userToken, termId)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CheckSubscriptionResponse> =
                this.constructorRef ?: CheckSubscriptionResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The mask tells the defaults constructor which arguments to replace with defaults,
            // and the trailing null fills the marker parameter.
            localConstructor.newInstance(type, userToken, termId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: CheckSubscriptionResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("user_token")
        nullableStringAdapter.toJson(writer, value.userToken)
        writer.name("term_id")
        nullableStringAdapter.toJson(writer, value.termId)
        writer.endObject()
    }
}
