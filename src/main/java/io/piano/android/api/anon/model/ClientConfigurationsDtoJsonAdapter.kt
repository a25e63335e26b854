/*
 * Converts between JSON objects and ClientConfigurationsDto values for five nullable String
 * fields. fromJson reads the keys in any order and skips unknown names together with their values.
 * For each known key it clears one bit of a mask. That mask then chooses between the plain
 * constructor, used when all five keys appeared, and the reflective defaults constructor, which is
 * looked up once and kept in constructorRef. toJson writes all five keys in a fixed order and
 * rejects a null value.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClientConfigurationsDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<ClientConfigurationsDto>() {

    /**
     * The position of each name gives the selectName index from 0 to 4 that fromJson switches on,
     * so adding or reordering names must keep the branches in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ga_account",
        "is_performance_metrics_enabled", "performance_metrics_ga_account",
        "performance_metrics_track_only_aids", "msqa_client_id")

    /**
     * One adapter serves all five fields because each is a String?.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "gaAccount")

    @Volatile
    private var constructorRef: Constructor<ClientConfigurationsDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ClientConfigurationsDto)"

    override fun fromJson(reader: JsonReader): ClientConfigurationsDto {
        var gaAccount: String? = null
        var isPerformanceMetricsEnabled: String? = null
        var performanceMetricsGaAccount: String? = null
        var performanceMetricsTrackOnlyAids: String? = null
        var msqaClientId: String? = null
        // Bit n (1, 2, 4, 8, 16) stays set while the key at options index n is missing, which
        // marks that parameter for its default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    gaAccount = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    isPerformanceMetricsEnabled = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    performanceMetricsGaAccount = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    performanceMetricsTrackOnlyAids = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    msqaClientId = nullableStringAdapter.fromJson(reader)
                    // After all five keys have been read, only the low five bits are clear, giving
                    // 0xffffffe0.
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key msqa_client_id is missing, bit 16 stays set, the mask is 0xfffffff0, and the
        // reflective branch lets the constructor supply null for that field.
        return if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ClientConfigurationsDto(
                gaAccount,
                isPerformanceMetricsEnabled,
                performanceMetricsGaAccount,
                performanceMetricsTrackOnlyAids,
                msqaClientId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ClientConfigurationsDto> =
                this.constructorRef ?: ClientConfigurationsDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // Arguments follow the same order as the lookup above, and null is passed for the
            // marker.
            localConstructor.newInstance(
                gaAccount,
                isPerformanceMetricsEnabled,
                performanceMetricsGaAccount,
                performanceMetricsTrackOnlyAids,
                msqaClientId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ClientConfigurationsDto?) {
        // Rejects a null value instead of writing JSON null; nullSafe() is needed to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ga_account")
        nullableStringAdapter.toJson(writer, value.gaAccount)
        writer.name("is_performance_metrics_enabled")
        nullableStringAdapter.toJson(writer, value.isPerformanceMetricsEnabled)
        writer.name("performance_metrics_ga_account")
        nullableStringAdapter.toJson(writer, value.performanceMetricsGaAccount)
        writer.name("performance_metrics_track_only_aids")
        nullableStringAdapter.toJson(writer, value.performanceMetricsTrackOnlyAids)
        writer.name("msqa_client_id")
        nullableStringAdapter.toJson(writer, value.msqaClientId)
        writer.endObject()
    }
}
