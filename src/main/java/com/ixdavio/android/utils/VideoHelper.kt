/*
 * Formats video metadata for display: a section colour and a Spanish readable publish date.
 */
package com.ixdavio.android.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.R
import com.ixdavio.android.models.NewsModel
import java.util.Calendar

class VideoHelper {

    companion object {
        /**
         * Index 0 is January, which matches the zero-based value of Calendar.MONTH.
         */
        val MONTHS = arrayOf("enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre")
    }

    fun sectionColor(video: VideoModel, context: Context) : Int {
        if (video.is_live) {
            // Live videos always use red, whatever their section is.
            return ContextCompat.getColor(context, R.color.red)
        }
        // A NewsModel holding only the section id is built so that it can supply the colour for
        // that section.
        val news = NewsModel(section_id = video.arcSectionId())
        return news.sectionColor(context)
    }

    fun readableDate(video: VideoModel) : String {
        val cal = video.parsePublishedDate()
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example, 12:05 PM is shown as
        // 12:05PM.
        val hour = cal.get(Calendar.HOUR).let { if (it == 0) { 12 } else { it } }
        val amPm = if (cal.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"
        val month = cal.get(Calendar.MONTH)
        // For example, day 5, month index 2, hour 14 and minute 7 give "5 de marzo de YYYY •
        // 2:07PM".
        return String.format("%d de %s de %d • %d:%02d%s", cal.get(Calendar.DATE), MONTHS[month], cal.get(Calendar.YEAR), hour, cal.get(Calendar.MINUTE), amPm)
    }
}
