/*
 * Extends ArticleModel with a factory that builds an article from a VideoModel, and with helpers
 * that turn the display date into Spanish date strings. date() and datetime() both parse
 * displayDate with parseDisplayDate and fall back to an empty string when it yields null. Both
 * read month names from the shared MONTHS list. color() and url() work from the section fields and
 * canonicalUrl set at construction.
 */
package com.ixdavio.android.models

import android.content.Context
import com.ralsabex.nativecore.models.arc.ArticleModel
import com.ralsabex.nativecore.models.arc.SocialShareModel
import com.ralsabex.nativecore.models.arc.TagModel
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.utils.VideoHelper
import java.util.Calendar

/**
 * The superclass receives null in the argument slot between editorsNote and corrections; no
 * constructor parameter feeds that slot.
 */
class PHArticleModel(
    id: kotlin.String,
    contentType: kotlin.String,
    headline: kotlin.String,
    subheadline: kotlin.String?,
    canonicalUrl: kotlin.String,
    primarySection: PHSectionModel?,
    subsection: PHSectionModel?,
    displayDate: kotlin.String,
    authors: kotlin.collections.List<com.ralsabex.nativecore.models.arc.AuthorModel>,
    adPromo: kotlin.String,
    socialShare: com.ralsabex.nativecore.models.arc.SocialShareModel,
    description: kotlin.String,
    contentElements: kotlin.collections.List<kotlin.Any>,
    assetType: kotlin.String,
    assetConfig: kotlin.collections.HashMap<kotlin.String, kotlin.Any?>?,
    contentRestriction: kotlin.String = "standard",
    tags: kotlin.collections.List<com.ralsabex.nativecore.models.arc.TagModel>,
    publishedDate: kotlin.String,
    disableComments: kotlin.Boolean,
    disableAds: kotlin.Boolean,
    editorsNote: kotlin.String? = null,
    corrections: kotlin.collections.List<com.ralsabex.nativecore.models.arc.Correction>? = null,
) : ArticleModel(
    id,
    contentType,
    headline,
    subheadline,
    canonicalUrl,
    primarySection,
    subsection,
    displayDate,
    authors,
    adPromo,
    socialShare,
    description,
    contentElements,
    assetType,
    assetConfig,
    contentRestriction,
    tags,
    publishedDate,
    disableComments,
    disableAds,
    editorsNote,
    null,
    corrections,
) {
    companion object {
        /**
         * Indexed directly by Calendar.MONTH, which counts from 0, so index 0 is January; the
         * twelve entries cover every value 0..11.
         */
        val MONTHS = listOf(
            "enero",
            "febrero",
            "marzo",
            "abril",
            "mayo",
            "junio",
            "julio",
            "agosto",
            "septiembre",
            "octubre",
            "noviembre",
            "diciembre"
        )

        /**
         * The result has contentType "video" and no authors, tags or content elements. The
         * thumbnail serves as both the image asset's defaultImg and the share image. canonicalUrl
         * is a full address, so url() returns it unchanged.
         */
        fun fromVideoModel(video: VideoModel): PHArticleModel {
            // Takes the first category whose vanity_url is not "enportada"; if categories is null
            // or none qualifies, both sections below stay null.
            val category = video.categories?.filter { it.vanity_url != "enportada" }?.firstOrNull()
            return PHArticleModel(
                id = video.id.toString(),
                contentType = "video",
                headline = video.title,
                subheadline = video.short_description,
                canonicalUrl = video.siteUrl("https://www.news.example"),
                primarySection = category?.parent()?.let {
                    // The primary section comes from the category's parent, so it is null when
                    // there is no parent even if a subsection exists.
                    PHSectionModel(video.arcSectionId(), it.name, it.vanity_url)
                },
                subsection = category?.let {
                    // Uses the same arcSectionId as the primary section, so the two sections
                    // differ only in name and slug.
                    PHSectionModel(video.arcSectionId(), it.name, it.vanity_url)
                },
                displayDate = VideoHelper().readableDate(video),
                authors = emptyList(),
                adPromo = video.ad_sponsor ?: "",
                socialShare = SocialShareModel(
                    video.title,
                    video.short_description,
                    video.thumbnail_url,
                    video.siteUrl("https://www.news.example")
                ),
                description = video.long_description,
                contentElements = emptyList<Any>(),
                assetType = "image",
                assetConfig = HashMap<String, Any?>(
                    mapOf(
                        "sources" to emptyList<Any>(),
                        "defaultImg" to video.thumbnail_url,
                        "caption" to video.short_description
                    )
                ),
                contentRestriction = "standard",
                tags = emptyList<TagModel>(),
                publishedDate = video.published_date,
                disableComments = false,
                disableAds = false,
                editorsNote = null,
            )
        }

        /**
         * A null Calendar gives an empty string. For example, DATE 5, MONTH 2 and YEAR y give "5 /
         * mar / y".
         */
        fun formatDate(date: Calendar?) = date?.let {
            val day = it.get(Calendar.DATE)
            // Takes the first three letters of the month name; every entry in MONTHS is longer
            // than three, so substring cannot go out of range.
            val month = MONTHS[it.get(Calendar.MONTH)].substring(0..2)
            val year = it.get(Calendar.YEAR)
            "$day / $month / $year"
        } ?: ""
    }

    /**
     * A path canonicalUrl (beginning with "/") is appended to the host; a full address (as
     * fromVideoModel gives) is returned as is.
     */
    fun url(): String = if (canonicalUrl.startsWith("http")) canonicalUrl else "https://news.example$canonicalUrl"

    /**
     * A color for the primary section title (Primary Section or Subsection)
     */
    fun color(context: Context): Int =
        primarySection?.let { PHSectionModel.fromSection(it).color(context) }
            ?: subsection?.let { PHSectionModel.fromSection(it).color(context) }
            ?: PHSectionModel()
            .color(context)

    fun date() = formatDate(parseDisplayDate())

    /**
     * Calendar.HOUR runs 0..11, so 0 is shown as 12. Minutes are padded to two digits, and AM_PM 0
     * means am. For example, DATE 5, MONTH 2, YEAR y, HOUR 0, MINUTE 5 and AM_PM 1 give "5 de
     * marzo de y • 12:05pm".
     */
    fun datetime(): String = parseDisplayDate()?.let {
        "${it.get(Calendar.DATE)} de ${MONTHS[it.get(Calendar.MONTH)]} de ${
            it.get(Calendar.YEAR)
        } • ${it.get(Calendar.HOUR).let { hour -> if (hour == 0) 12 else hour }}:${
            it.get(Calendar.MINUTE).toString().padStart(2, '0')
        }${
            if (it.get(Calendar.AM_PM) == 0) "am" else "pm"
        }"
    }.orEmpty()
}
