/*
 * Formats values for display: post ids are encoded reversibly by swapping reserved characters for
 * marker strings, counts are shortened to metric forms such as 1.2K, and epoch-second timestamps
 * become relative phrases or dates taken from string resources. The companion functions need no
 * instance, and the only instance state is the fixed prefix array.
 */
package landaZo.core.utils

import android.content.Context
import landaZo.core.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class FormatHelper @Inject constructor() {

    companion object {
        fun encodePostId(postId: String): String {
            // The prefix is replaced before ":" becomes "~", so the colons inside it are not
            // turned into "~".
            return postId
                .replace("urn:uri:base64:", "urn\$3Auri\$3Abase64\$3A")
                .replace(",", ";")
                .replace("_", "$")
                .replace(":", "~")
                .replace("/", "\$2F")
        }

        fun decodePostId(postId: String): String {
            // The prefix is restored and "$2F" is turned back into "/" before single "$" become
            // "_", so those markers are not broken up first.
            return postId
                .replace("urn\$3Auri\$3Abase64\$3A", "urn:uri:base64:")
                .replace(";", ",")
                .replace("\$2F", "/")
                .replace("$", "_")
                .replace("~", ":")
        }
    }

    private val prefix = charArrayOf('K', 'M', 'B', 'T')

    fun roundedMetricPrefixFormat(number: Int, iteration: Int): String {
        if (number > 999) {
            // Integer division by 100 and then by 10.0 gives thousands cut to one decimal, e.g.
            // 15678 → 156 → 15.6.
            val num = number.toLong() / 100 / 10.0
            val wholeNumber = num * 10 % 10 == 0.0
            // At 1000 or more, the value moves up a prefix: 2500000 gives 2500.0, which recurses
            // with 2500 and the next prefix to give "2.5M".
            return if (num < 1000) {
                val modified = when {
                    // Ten or more, or a zero decimal, drops the fraction: 15.6 gives "15K", 5.0
                    // gives "5K", while 1.2 stays "1.2K".
                    num > 99.9 || wholeNumber || num > 9.99 -> {
                        (num.toInt() * 10 / 10).toString()
                    }
                    else -> {
                        "$num"
                    }
                }
                "$modified${prefix[iteration]}"
            } else roundedMetricPrefixFormat(
                num.toInt(),
                iteration + 1
            )
        }
        return "$number"
    }

    /**
     * Returns a human-readable approximation of a past time
     * @param context
     * @param time unit: Second (since epoch)
     */
    fun timeFormat(context: Context, time: Double): String {
        val currentTime = System.currentTimeMillis() / 1000L
        // A timestamp ahead of the clock gives a negative difference, which is shown as just now.
        val timeDifference = currentTime - time.toLong()
        val minutesAgo = TimeUnit.SECONDS.toMinutes(timeDifference)
        val hoursAgo = TimeUnit.SECONDS.toHours(timeDifference)
        val daysAgo = TimeUnit.SECONDS.toDays(timeDifference)

        // Units are checked largest first, so 90000 seconds gives 1 day and 3700 gives 1 hour, and
        // under 60 seconds gives just now. Beyond 7 days a date is shown, with the year only when
        // it differs from the current year.
        return when {
            timeDifference < 0 -> context.getString(R.string.landazo_core_just_now)
            daysAgo != 0L -> {
                if (daysAgo > 7) {
                    val locale = Locale.getDefault()
                    val dateCreated = Date(time.toLong() * 1000L)
                    val cal = Calendar.getInstance()
                    cal.time = dateCreated
                    val calCurrent = Calendar.getInstance()
                    calCurrent.time = Date()
                    when (calCurrent.get(Calendar.YEAR)) {
                        cal.get(Calendar.YEAR) -> SimpleDateFormat("d MMM", locale).format(dateCreated)
                        else -> SimpleDateFormat("d MMM, yyyy", locale).format(dateCreated)
                    }
                } else context.getString(R.string.landazo_core_days_ago).format(daysAgo)
            }
            hoursAgo != 0L -> context.getString(R.string.landazo_core_hours_ago).format(hoursAgo)
            minutesAgo != 0L -> context.getString(R.string.landazo_core_minutes_ago).format(minutesAgo)
            else -> context.getString(R.string.landazo_core_just_now)
        }
    }
}
