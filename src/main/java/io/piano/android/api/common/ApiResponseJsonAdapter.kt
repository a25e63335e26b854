/*
 * Converts ApiResponse<T> to and from JSON for one concrete payload type, which Moshi supplies as
 * the single entry of types. Reading requires code and ts, decodes data through the payload's
 * adapter, and tracks in a bit mask which of the four optional counts appeared. If all four
 * appeared, the constructor is called directly; otherwise a cached synthetic constructor applies
 * their defaults. Writing emits all seven keys in option order.
 */
package io.piano.android.api.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type
import java.util.Date

class ApiResponseJsonAdapter<T>(moshi: Moshi, types: Array<out Type>) : JsonAdapter<ApiResponse<T>>() {
    /**
     * Exactly one type argument, the one for T, is accepted; any other count throws
     * IllegalArgumentException.
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("code", "ts", "data", "count", "limit", "offset",
            "total")

    /**
     * Used only for the required code field; the boxed Int adapter further down serves the four
     * optional counts.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "code")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")

    /**
     * The adapter is looked up for types[0], the actual type argument, so data is decoded as that
     * type. The cast to JsonAdapter<T> is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private val nullableTNullableAnyAdapter: JsonAdapter<T> = moshi.adapter(types[0], emptySet(), "data") as JsonAdapter<T>

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "count")

    @Suppress("LongMethod", "ComplexMethod")
    override fun fromJson(reader: JsonReader): ApiResponse<T>? {
        var code: Int? = null
        var date: Date? = null
        var data: T? = null
        var count: Int? = null
        var limit: Int? = null
        var offset: Int? = null
        var total: Int? = null
        reader.beginObject()
        // Only bits 3 to 6 are ever cleared, one for each optional count key, matching those
        // parameters' positions in the constructor. code, ts and data have no defaults, so their
        // bits 0 to 2 stay set.
        var mask0 = -0x1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = intAdapter.fromJson(reader)
                    // An explicit JSON null for code or ts fails at once with unexpectedNull,
                    // naming both the property and its JSON key.
                    if (code == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                }
                1 -> {
                    date = dateAdapter.fromJson(reader)
                    if (date == null) {
                        throw Util.unexpectedNull("date", "ts", reader)
                    }
                }
                // data gets no null check and no mask bit, so an absent or null payload leaves it
                // null.
                2 -> data = nullableTNullableAnyAdapter.fromJson(reader)
                3 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8.inv())
                }
                4 -> {
                    limit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10.inv())
                }
                5 -> {
                    offset = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x20.inv())
                }
                6 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x40.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff87 is every bit set except bits 3 to 6, which happens only when count, limit,
        // offset and total were all read. For example, with total absent, bit 6 stays set, mask0
        // is 0xffffffc7, and the else branch runs. A missing code or ts throws missingProperty on
        // either path.
        return if (mask0 == 0xffffff87.toInt()) {
            ApiResponse(
                    code = code ?: throw Util.missingProperty("code", "code", reader),
                    date = date ?: throw Util.missingProperty("date", "ts", reader),
                    data = data as T,
                    count = count,
                    limit = limit,
                    offset = offset,
                    total = total
                )
        } else {
            // The synthetic default-argument constructor takes T erased to Any, then a primitive
            // Int mask and a marker passed as null. The lookup runs once and its result is stored
            // in constructorRef.
            @Suppress("UNCHECKED_CAST")
            val constructorRef = this.constructorRef ?: 
                (ApiResponse::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        Date::class.java,
                        Any::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ) as Constructor<ApiResponse<T>>).also{this.constructorRef = it}
            constructorRef.newInstance(
                    code ?: throw Util.missingProperty("code", "code", reader),
                    date ?: throw Util.missingProperty("date", "ts", reader),
                    data,
                    count,
                    limit,
                    offset,
                    total,
                    mask0,
                    null
                )
        }
    }

    /**
     * A null value throws; wrap the adapter with nullSafe() to write JSON null instead.
     */
    @Suppress("BooleanLiteralArgument")
    override fun toJson(writer: JsonWriter, value_: ApiResponse<T>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("ts")
        dateAdapter.toJson(writer, value_.date)
        writer.name("data")
        nullableTNullableAnyAdapter.toJson(writer, value_.data)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.name("limit")
        nullableIntAdapter.toJson(writer, value_.limit)
        writer.name("offset")
        nullableIntAdapter.toJson(writer, value_.offset)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<ApiResponse<T>>? = null

    /**
     * The capacity 33 matches the length of GeneratedJsonAdapter(ApiResponse).
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ApiResponse").append(')')
    }
}
