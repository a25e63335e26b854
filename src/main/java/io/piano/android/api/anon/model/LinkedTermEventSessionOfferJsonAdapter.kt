/*
 * Converts LinkedTermEventSessionOffer to and from a JSON object with the keys offerId,
 * offerTemplateId and offerTemplateVersionId. All three keys are read and written through one
 * shared nullable String adapter. fromJson records which keys appeared in a bitmask and uses it to
 * choose between the primary constructor and a cached reflective constructor. toJson writes every
 * key in a fixed order.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LinkedTermEventSessionOfferJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkedTermEventSessionOffer>() {
    private val options = JsonReader.Options.of("offerId", "offerTemplateId",
        "offerTemplateVersionId")

    private val nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "offerId")

    @Volatile
    private var constructorRef: Constructor<LinkedTermEventSessionOffer>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LinkedTermEventSessionOffer)"

    override fun fromJson(reader: JsonReader): LinkedTermEventSessionOffer {
        var offerId: String? = null
        var offerTemplateId: String? = null
        var offerTemplateVersionId: String? = null
        // Starts with every bit set, and each key seen clears its own bit. A key that appears with
        // a JSON null value therefore still counts as present.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    offerId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    offerTemplateId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    offerTemplateVersionId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffff8 only when bits 0 to 2 are all cleared, meaning all three keys
        // were present. Example: input holding only offerId gives a mask of 0xfffffffe (-2), which
        // takes the reflective path with bits 1 and 2 still set.
        if (mask == 0xfffffff8.toInt()) {
            return LinkedTermEventSessionOffer(
                offerId = offerId,
                offerTemplateId = offerTemplateId,
                offerTemplateVersionId = offerTemplateVersionId
            )
        } else {

            // The constructor taking three strings, an int mask and the marker is looked up once
            // and kept in the volatile field. Concurrent first calls may each do the lookup, and
            // each then stores its result.
            val localConstructor: Constructor<LinkedTermEventSessionOffer> =
                this.constructorRef ?:
                    LinkedTermEventSessionOffer::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                offerId,
                offerTemplateId,
                offerTemplateVersionId,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LinkedTermEventSessionOffer?) {
        // Null input throws rather than writing JSON null, so callers that need null output must
        // wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("offerId")
        nullableStringAdapter.toJson(writer, value.offerId)

        writer.name("offerTemplateId")
        nullableStringAdapter.toJson(writer, value.offerTemplateId)

        writer.name("offerTemplateVersionId")
        nullableStringAdapter.toJson(writer, value.offerTemplateVersionId)

        writer.endObject()
    }
}
