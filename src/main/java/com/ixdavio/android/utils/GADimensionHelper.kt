/*
 * Fills the shared analytics dimension maps for one screen view from an article, a section, a URL
 * and page meta values. Callers set those fields and then call populate. populate clears the
 * content dimensions, writes the page location, content and device values, and asks User.current
 * for the login state. populatingDimensions stays true until that user callback runs. Missing
 * values are stored as empty strings rather than dropped.
 */
package com.ixdavio.android.utils

import android.content.Context
import android.util.Log
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.User
import com.ralsabex.nativecore.models.arc.ArticleModel
import com.ralsabex.nativecore.models.arc.PbMeta

class GADimensionHelper(inputContext: Context, val analytics : AnalyticsWrapper) {
    /**
     * Only the application context is kept, so the helper holds no Activity.
     */
    val context = inputContext.applicationContext
    var article: ArticleModel? = null
    var section: String? = null
    var url: String? = null
    var metas: Map<String, PbMeta> = mapOf()

    private fun remove(vararg dims: String) {
        dims.forEach {
            analytics.dimensions.remove(it)
        }
    }

    private fun add(dim: String, value: String?): String? {
        // Null is stored as an empty string, and the key's previous value is returned.
        return analytics.dimensions.put(dim, value ?: "")
    }

    private fun add(dim: String, value: Int): String? {
        return add(dim, "${value}")
    }

    private fun add(dim: String, value: Float): String? {
        return add(dim, "${value}")
    }

    // The page meta value wins over the article's own value
    private fun add(dim: String, metasKey: String, fallback: String?): String? {
        return add(dim, metas[metasKey]?.value ?: fallback)
    }

    private fun addUser(dim: String, value: String?): String? {
        return analytics.userDimensions.put(dim, value ?: "")
    }

    private fun user(callback: (() -> Unit)?) {
        User.current {
            addUser(DIMS.IS_LOGGED_IN, if (it != null) "Yes" else "No")
            callback?.invoke()
        }
    }

    private fun clearContentSection(sectionId: String?): String? {
        return Regex("/?([a-zA-Z\\-_0-9]+)/?$").find(sectionId ?: "")?.let {
            (1..it.groups.size).map { i -> it.groups.last()?.value }.lastOrNull()
        }
    }

    private fun content() {
        add(DIMS.CONTENT_TITLE, "contentTitle", article?.headline)
        add(DIMS.CONTENT_SECTION, "section", article?.primarySection?.id ?: section)
        add(DIMS.CONTENT_SUBSECTION, "subsection", article?.subsection?.id)
        add(DIMS.CONTENT_CATEGORY, "contentRestriction", article?.contentRestriction)
        add(DIMS.CONTENT_RESTRICTION, "contentRestriction", article?.contentRestriction)
        add(DIMS.CONTENT_TYPE, "contentType", article?.contentType)
        add(DIMS.CONTENT_ADPROMO, "adPromo", article?.adPromo)
        add(DIMS.CONTENT_GENRE, "editorialGenre", article?.editorialGenre)
        add(DIMS.CONTENT_ID, "contentId", article?.id?.let{
            // A trailing ".0" is cut off, e.g. "12345.0" becomes "12345".
            if (it.endsWith(".0")) {
                return@let it.substring(0, it.length - 2)
            } else {
                return@let it
            }
        })
        // An empty author or tag list becomes null, so the meta value or an empty string is stored
        // instead of an empty join.
        add(DIMS.CONTENT_AUTHORS, "authors", article?.authors?.takeIf { it.isNotEmpty() }?.joinToString(",") { "${it.id}" })
        add(DIMS.CONTENT_TOPICS, "tags", article?.tags?.takeIf { it.isNotEmpty() }?.joinToString(",") { "${it.slug}" })
        // Counts space-separated pieces, so a double space adds an empty piece; a missing headline
        // gives 0.
        add(DIMS.CONTENT_HEADLINE_WORD_COUNT, article?.headline?.split(" ")?.size ?: 0)
        add(DIMS.CONTENT_EST_READING_TIME, article?.timeToRead?.calc ?: 0f)
        add(DIMS.CONTENT_BODY_WORD_COUNT, article?.timeToRead?.wordCount ?: 0)

        Log.d(TAG, "Content dimensions added")
    }

    private fun device() {
        add(DIMS.DEPLOYMENT_VERSION, "4.16.2 (124)")
    }

    fun resetDims(): GADimensionHelper {
        analytics.dimensions.clear()
        return this
    }

    fun populate() {
        // Only the content map is cleared; the login dimension in the user map is simply
        // overwritten later.
        analytics.dimensions.clear()
        analytics.populatingDimensions = true
        // An explicit url takes precedence over the canonical meta value.
        add("page_location", (url ?: metas["canonical"]?.value))
        content()
        device()
        user {
            analytics.populatingDimensions = false
        }
    }

    data class ContentElementsCount(
        var galleries: Int = 0,
        var videos: Int = 0,
        var images: Int = 0
    )

    companion object {
        const val TAG = "GADimensionHelper"
    }
}
