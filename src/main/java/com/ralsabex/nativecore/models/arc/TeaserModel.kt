/*
 * Describes a content teaser whose fields are exposed directly to Java, and turns its displayDate
 * text into a Calendar. parseDisplayDate hands displayDate to parseDate, which appends a "-0000"
 * offset, so the text is read as UTC. It tries a pattern with milliseconds first and then one
 * without.
 */
package com.ralsabex.nativecore.models.arc

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

/**
 * @param corrections List of available corrections for the article
 * **/
open class TeaserModel(
    @JvmField val id: String,
    @JvmField val contentType: String,
    @JvmField val headline: String,
    @JvmField val subheadline: String?,
    @JvmField val canonicalUrl: String,
    @JvmField val primarySection: SectionModel? = null,
    @JvmField val subsection: SectionModel?= null,
    @JvmField val displayDate: String = "",
    @JvmField val authors: List<AuthorModel> = listOf(),
    @JvmField val responsiveImages: HashMap<String, ResponsiveImageModel>? = null,
    @JvmField val contentRestriction: String = "standard",
    @JvmField val embedCode: String? = null,
    @JvmField val mainImageUrl: String? = null,
    @JvmField val language: String? = "es",
    @JvmField val playerUrl: String? = null,
    @JvmField val podcastDetail: PodcastDetailModel? = null,
    @JvmField val corrections: List<Correction>? = null
) {

    /**
     * Returns null when neither pattern parses.
     */
    fun parseDate(dateString: String) : Calendar? {

        // The literal 'Z' in the formats is followed by an appended UTC offset
        val input = "$dateString-0000"

        // A value with a fraction part, ending like ss.SSSZ, matches this first pattern.
        val date = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z").parse(input)
        } catch (e: ParseException) {
            // Fallback for values without milliseconds, ending like ssZ.
            try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z").parse(input)
            } catch (e: ParseException) {
                null
            }
        }

        // Copying the epoch millis keeps the parsed instant while the Calendar uses the default
        // time zone.
        return date?.let { Calendar.getInstance().apply { timeInMillis = it.time } }
    }

    /**
     * A displayDate in neither format yields null.
     */
    fun parseDisplayDate() = parseDate(displayDate)

}
