/*
 * Holds one video record and derives from it the web paths, section labels, dates and article form
 * that other code uses. Most derived values come from the first entry in categories: arcSectionId
 * looks that entry's vanity URL up in a remote-config JSON map, and siteUrl and toArticle build on
 * arcSectionId. fromLive builds a live-event instance stamped with the current time and sets
 * is_live, which sectionLabel checks before anything else.
 */
package com.ralsabex.nativecore.models.mvp

import com.ralsabex.nativecore.models.arc.ArticleModel
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ralsabex.nativecore.models.arc.SocialShareModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar

open class VideoModel(
    val active: Boolean,
    val created_at: String,
    val external_id: Long,
    val id: Int,
    val length: Int,
    val link_text: String,
    val link_url: String,
    val long_description: String,
    val s3_still_url: String,
    val still_url: String,
    val s3_thumbnail_url: String,
    val thumbnail_url: String,
    val short_description: String,
    val source_creation_date: String,
    val start_date: String,
    val published_date: String,
    val status: String,
    val title: String,
    val video_url: String,
    val embed_url: String,
    val embed_code: String,
    val ad_sponsor: String,
    val categories: List<MvpCategoryModel>,
    var dimensions: String?,
    var source: MvpSourceModel?
) {
    /**
     * Not a constructor parameter, so it starts false; fromLive sets it to true after
     * construction.
     */
    var is_live: Boolean = false

    fun getVideoDimensions(): String {
        // Falls back to "16:9" when dimensions is null or empty, so "" gives "16:9" while "4:3" is
        // returned as is.
        return if (dimensions == null || dimensions!!.count() == 0) "16:9" else dimensions!!
    }

    fun hasCategories(): Boolean {
        return categories != null && categories.count() > 0
    }

    fun isShow(): Boolean {
        // Only the first category's parent_id is compared with 243; later categories are ignored.
        return hasCategories() && categories[0].parent_id == 243
    }

    fun arcSectionId(): String {
        if (hasCategories()) {
            // Remote config maps category vanity URLs to Arc section paths
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // The remote-config string is parsed again on every call into a map from vanity URL to
            // section path.
            val map: HashMap<String, String> = Gson().fromJson(
                remoteConfig.getString("mvp_shows_to_arc_id"),
                object : TypeToken<HashMap<String, String>>() {}.type
            )

            // With a mapped path for the first category, only its first segment is kept; with no
            // mapping, the parent category's vanity URL becomes the path.
            return map[categories[0].vanity_url]?.let {
                var arcSectionId: String = it
                try {
                    // Example: "/shows/abc" splits into "", "shows", "abc" and yields "/shows"; a
                    // value with no slash throws here, and the full mapped value is returned
                    // unchanged.
                    arcSectionId = "/" + it.split("/").get(1)
                } catch (e: Exception) {
                    e.printStackTrace()

                }
                arcSectionId

            } ?: "/" + categories[0].parent().vanity_url

        }
        // Used only when there are no categories.
        return "/noticias"
    }

    fun vanityUrl(): String {
        // Prefixes the first category's vanity URL with "/videos/", or returns an empty string
        // when the list is empty.
        return categories?.firstOrNull()?.let { "/videos/" + it.vanity_url } ?: ""
    }

    fun parentVanityUrl(): String {
        return categories?.firstOrNull()?.let { "/videos/" + it.parent().vanity_url } ?: ""
    }

    fun sectionLabel(): String {
        return if (is_live) {
            "En Vivo"
        } else {
            if (categories != null && categories.count() > 0) {
                for (c in categories) {
                    // Categories with id 529 or 502 are skipped; the label is the parent name of
                    // the first other category, or "Noticias" when that name is null.
                    if (c.id != 529 && c.id != 502) {
                        return c.parent().name ?: "Noticias"
                    }
                }
            }
            // Reached when the list is empty or every category was skipped.
            return "Noticias"
        }
    }

    fun siteUrl(websiteUrl: String): String {
        try {
            // Builds a slug from the title: listed accented letters become plain ones, listed
            // punctuation becomes hyphens, characters outside a-z, digits, space and hyphen are
            // dropped, spaces become hyphens and runs of hyphens collapse. Example: "Señal:
            // Último" gives "senal-ultimo".
            val vanity = title.trim().lowercase()
                .replace("[àáäâèéëêìíïîòóöôùúüûñç·/_,:;]".toRegex()) {
                    when (it.value) {
                        "á" -> "a"
                        "à" -> "a"
                        "â" -> "a"
                        "ä" -> "a"
                        "ê" -> "e"
                        "ë" -> "e"
                        "è" -> "e"
                        "é" -> "e"
                        "î" -> "i"
                        "ï" -> "i"
                        "ì" -> "i"
                        "í" -> "i"
                        "ô" -> "o"
                        "ö" -> "o"
                        "ò" -> "o"
                        "ó" -> "o"
                        "ü" -> "u"
                        "û" -> "u"
                        "ù" -> "u"
                        "ú" -> "u"
                        "ñ" -> "n"
                        "ç" -> "c"
                        else -> "-"
                    }
                }
                .replace("""[^a-z0-9 -]""".toRegex(), "")
                .replace(" ", "-")
                .replace("-+".toRegex(), "-")

            val section = arcSectionId()
            var category = ""
            if (hasCategories()) {
                category = "/" + categories[0].vanity_url
            }
            // Avoids repeating a segment when the section equals the category path: "/deportes"
            // with "/deportes" stays "/deportes", while "/noticias" with "/futbol" gives
            // "/noticias/futbol".
            if (section != category) {
                category = section + category
            } else {
                category = section
            }
            // Unlike isShow, this compares the first category's own id, not its parent_id, with
            // 243.
            val type = if (hasCategories() && categories[0].id == 243)
                "shows"
            else "videos"
            // Example: websiteUrl "W", path "/noticias/futbol", slug "gol" and id 7 give
            // "W/noticias/futbol/videos/gol-7".
            return websiteUrl + category + "/" + type + "/" + vanity + "-" + id
        } catch (e: Exception) {
            // Any exception while building the URL is printed, and an empty string is returned.
            e.printStackTrace()
        }
        return ""
    }

    fun parsePublishedDate(): Calendar {
        // published_date must match DF, or parse throws to the caller; because DF quotes Z as a
        // literal, the string is read in the device's default time zone.
        val date = SimpleDateFormat(DF).parse(published_date)
        val cal: Calendar = Calendar.getInstance()
        cal.timeInMillis = date.time
        // Shift the parsed timestamp back by four hours
        cal.add(Calendar.HOUR, -4)
        return cal
    }

    fun toArticle(websiteUrl: String): ArticleModel {
        val section = SectionModel(arcSectionId())
        // The subsection path appends the first category's vanity URL to the section path, or is
        // null when there are no categories.
        val subsection =
            if (hasCategories()) SectionModel(section.id + "/" + categories[0].vanity_url) else null
        // siteUrl runs twice here, and each run repeats the remote-config lookup.
        return ArticleModel(
            id.toString(), "video", title, short_description, siteUrl(websiteUrl),
            section, subsection, published_date, listOf(), "",
            SocialShareModel(
                title, short_description,
                thumbnail_url, siteUrl(websiteUrl),
            ), long_description, listOf(), "", null,
        )

    }

    companion object {
        /**
         * Pattern shared by parsePublishedDate and the timestamps that fromLive writes.
         */
        const val DF = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        @JvmStatic
        fun fromLive(live: LiveModel): VideoModel {
            // The current local time fills both start_date and published_date in the DF form, with
            // zero-padded fields and MONTH plus one because Calendar months start at zero.
            val cal = Calendar.getInstance()
            // created_at takes the event's start_date, description fills both descriptions,
            // event_thumbnail_url fills still_url and thumbnail_url, the embed code comes from the
            // live channel, and the only category is a "live_events" entry; the other text and
            // number fields are blank or zero.
            return VideoModel(
                true, live.start_date,
                0, live.id, 0, "", "",
                live.description, "", live.event_thumbnail_url, "", live.event_thumbnail_url,
                live.description, "", String.format(
                    "%d-%02d-%02dT%02d:%02d:%02dZ",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(
                        Calendar.MINUTE
                    ),
                    cal.get(Calendar.SECOND)
                ),
                String.format(
                    "%d-%02d-%02dT%02d:%02d:%02dZ",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND)
                ), "",
                live.name,
                "", "", live.live_channel.embed_code, "",
                arrayListOf(MvpCategoryModel(0, "En vivo", 0, 0, "live_events")),
                null, null
            ).apply {
                // Applied after construction because is_live is not a constructor parameter; it
                // makes sectionLabel return "En Vivo".
                is_live = true
            }
        }
    }

}
