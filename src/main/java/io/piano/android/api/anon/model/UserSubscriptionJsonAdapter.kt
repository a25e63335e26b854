/*
 * Converts UserSubscription objects to and from JSON with Moshi, using value adapters obtained
 * from the Moshi instance passed in. Reading matches each key against a fixed option list, records
 * in a bit mask which keys were seen, and skips unknown keys. When all thirteen keys appeared, the
 * primary constructor is called directly. Otherwise a reflectively found constructor receives the
 * mask, so missing properties take their declared defaults. Writing emits every property under its
 * JSON key, in the same order as the option list.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class UserSubscriptionJsonAdapter(moshi: Moshi) : JsonAdapter<UserSubscription>() {
    /**
     * The indexes 0 to 12 are what selectName returns and what the when branches in fromJson
     * match. Each index also chooses the mask bit 1 shl index, so adding or reordering names means
     * changing both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subscription_id", "term", "auto_renew",
            "grace_period_start_date", "next_bill_date", "start_date", "create_date", "status", "cancelable",
            "cancelable_and_refundadle", "payment_billing_plan_description", "external_sub_id", "access_custom_data")

    /**
     * One adapter serves all four String properties, for both reading and writing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "subscriptionId")

    private val nullableTermAdapter: JsonAdapter<Term?> = moshi.adapter(Term::class.java, emptySet(), "term")

    /**
     * The boxed Boolean class is requested so that a JSON null can be read as a Kotlin null. The
     * same adapter serves auto_renew, cancelable and cancelable_and_refundadle.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
            "autoRenew")

    /**
     * Shared by the four date keys; their wire format is whatever Date adapter the Moshi instance
     * supplies.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
            "gracePeriodStartDate")

    private val nullableStatusAdapter: JsonAdapter<UserSubscription.Status?> = moshi.adapter(
            UserSubscription.Status::class.java, emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<UserSubscription>? = null

    /**
     * Every property is nullable, so no key is required and any value, including an explicit JSON
     * null, is accepted.
     */
    @Suppress("LongMethod", "ComplexMethod")
    override fun fromJson(reader: JsonReader): UserSubscription? {
        var subscriptionId: String? = null
        var term: Term? = null
        var autoRenew: Boolean? = null
        var gracePeriodStartDate: Date? = null
        var nextBillDate: Date? = null
        var startDate: Date? = null
        var createDate: Date? = null
        var status: UserSubscription.Status? = null
        var cancelable: Boolean? = null
        var cancelableAndRefundadle: Boolean? = null
        var paymentBillingPlanDescription: String? = null
        var externalSubId: String? = null
        var accessCustomData: String? = null
        reader.beginObject()
        // mask0 starts with every bit set, and reading key i clears bit i, so a bit still set
        // later means that key never appeared. A key present with JSON null still clears its bit,
        // which gives null rather than the default.
        var mask0 = -0x1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    subscriptionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    term = nullableTermAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    autoRenew = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    gracePeriodStartDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    nextBillDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    startDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    createDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    status = nullableStatusAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    cancelable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
                9 -> {
                    cancelableAndRefundadle = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (512.inv())
                }
                10 -> {
                    paymentBillingPlanDescription = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1024.inv())
                }
                11 -> {
                    externalSubId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2048.inv())
                }
                12 -> {
                    accessCustomData = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4096.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The whole value of an unknown key, nested objects included, must be consumed
                    // so the reader is positioned at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8192 is -1 with the low 13 bits (0x1FFF) cleared, which happens only when all 13 keys
        // were read. For example, if only next_bill_date is absent, bit 4 stays set, mask0 is
        // -8176, and the else branch runs.
        return if (mask0 == -8192) {
            UserSubscription(
                    subscriptionId = subscriptionId,
                    term = term,
                    autoRenew = autoRenew,
                    gracePeriodStartDate = gracePeriodStartDate,
                    nextBillDate = nextBillDate,
                    startDate = startDate,
                    createDate = createDate,
                    status = status,
                    cancelable = cancelable,
                    cancelableAndRefundadle = cancelableAndRefundadle,
                    paymentBillingPlanDescription = paymentBillingPlanDescription,
                    externalSubId = externalSubId,
                    accessCustomData = accessCustomData
            )
        } else {
            // This is the synthetic constructor Kotlin emits for default arguments: the 13
            // property types, then an Int bit mask, then a marker parameter that is passed as
            // null.
            @Suppress("UNCHECKED_CAST")
            val constructorRef = this.constructorRef ?: 
                (UserSubscription::class.java.getDeclaredConstructor(
                        String::class.java,
                        Term::class.java,
                        Boolean::class.javaObjectType,
                        Date::class.java,
                        Date::class.java,
                        Date::class.java,
                        Date::class.java,
                        UserSubscription.Status::class.java,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also{this.constructorRef = it})
            // Each set bit in mask0 makes the constructor use the default for that parameter, so a
            // missing key yields the property's default rather than the null held in the local
            // variable.
            constructorRef.newInstance(
                    subscriptionId,
                    term,
                    autoRenew,
                    gracePeriodStartDate,
                    nextBillDate,
                    startDate,
                    createDate,
                    status,
                    cancelable,
                    cancelableAndRefundadle,
                    paymentBillingPlanDescription,
                    externalSubId,
                    accessCustomData,
                    mask0,
                    null
                )
        }
    }

    /**
     * A null receiver throws instead of producing JSON null; callers that need null output wrap
     * the adapter with nullSafe(). Each name is followed by its value, written through the same
     * adapter used for reading, and whether null values appear depends on the writer's
     * serializeNulls setting.
     */
    @Suppress("BooleanLiteralArgument")
    override fun toJson(writer: JsonWriter, value_: UserSubscription?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscription_id")
        nullableStringAdapter.toJson(writer, value_.subscriptionId)
        writer.name("term")
        nullableTermAdapter.toJson(writer, value_.term)
        writer.name("auto_renew")
        nullableBooleanAdapter.toJson(writer, value_.autoRenew)
        writer.name("grace_period_start_date")
        nullableDateAdapter.toJson(writer, value_.gracePeriodStartDate)
        writer.name("next_bill_date")
        nullableDateAdapter.toJson(writer, value_.nextBillDate)
        writer.name("start_date")
        nullableDateAdapter.toJson(writer, value_.startDate)
        writer.name("create_date")
        nullableDateAdapter.toJson(writer, value_.createDate)
        writer.name("status")
        nullableStatusAdapter.toJson(writer, value_.status)
        writer.name("cancelable")
        nullableBooleanAdapter.toJson(writer, value_.cancelable)
        writer.name("cancelable_and_refundadle")
        nullableBooleanAdapter.toJson(writer, value_.cancelableAndRefundadle)
        writer.name("payment_billing_plan_description")
        nullableStringAdapter.toJson(writer, value_.paymentBillingPlanDescription)
        writer.name("external_sub_id")
        nullableStringAdapter.toJson(writer, value_.externalSubId)
        writer.name("access_custom_data")
        nullableStringAdapter.toJson(writer, value_.accessCustomData)
        writer.endObject()
    }

    /**
     * The capacity 38 equals the length of the resulting text,
     * GeneratedJsonAdapter(UserSubscription).
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("UserSubscription").append(')')
    }
}
