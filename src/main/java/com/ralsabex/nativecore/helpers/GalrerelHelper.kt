/*
 * Reports page views, screens, conversions, and user and session variables to the CompassTracking
 * analytics tracker. Shared state lives in the companion. init reads the remote services config
 * and, only if its galrerel entry is enabled, sets ready, initializes the tracker and loads
 * baseUrl. Every public tracking call returns at once while ready is false, and the constructor
 * pushes user data and the app version only when ready is already true, so init must have enabled
 * tracking before instances are created. url() first writes the article's page variables, then
 * resolves the URI to a full URL and tracks the page, with a RecyclerView when one is given.
 */
package com.ralsabex.nativecore.helpers

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.R
import com.ralsabex.nativecore.User
import com.ralsabex.nativecore.models.GalrerelServiceModel
import com.ralsabex.nativecore.models.arc.ArticleModel
import com.galrerel.compass.core.model.compass.UserType
import com.galrerel.compass.tracker.CompassTracking

import org.json.JSONObject

class GalrerelHelper(
    context: Context
) {

    /**
     * Stores the app version as versionName followed by versionCode, so 3.2.0 and 57 become "3.2.0
     * (57)".
     */
    private fun refreshSessionVars(context: Context) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val version = "${packageInfo.versionName} (${packageInfo.versionCode})"
        CompassTracking.getInstance().setSessionVar("deployment_version", version)
    }

    private fun refreshUserData(context: Context) {
        // A single lookup of the current account and its data feeds the type, segment and
        // dimension updates; uid is null when there is no account.
        User.currentWithData { account, udata ->
            val uid = account?.getUID()
            refreshUserType(uid)
            refreshUserSegments(context, uid)
            refreshUserDimensions(uid, udata)
        }
    }

    private fun refreshUserDimensions(uid: String?, udata: JSONObject?) {
        val tracker = CompassTracking.getInstance()
        try {
            // Reads experience.subscription.id from the user data; a null udata or any missing key
            // throws, and the catch leaves attribution_channel not updated.
            udata!!.getJSONObject("experience").getJSONObject("subscription").getString("id").also {
                tracker.setUserVar("attribution_channel", it)
            }
        } catch (e: Exception) {}
    }

    private fun refreshUserType(uid: String?) {
        CompassTracking.getInstance().also {
            // With no UID the user is marked anonymous and not logged in.
            if (uid == null) {
                it.setUserType(UserType.Anonymous)
                it.setUserVar("is_logged_in", "No")
            } else {
                // With a PianoHelper instance, is_logged_in is set at once, but the user type and
                // user_type are set only when the access check calls back. Without an instance the
                // user is Logged and gets no user_type.
                PianoHelper.getInstance()?.also { piano ->
                    piano.userHasGenericAccess { hasAccess ->
                        it.setUserType(if (hasAccess) UserType.Paid else UserType.Logged)
                        it.setUserVar("user_type", if (hasAccess) "Subscribers" else "Non-Subscribers")
                    }
                    it.setUserVar("is_logged_in", "Yes")
                } ?: run {
                    it.setUserType(UserType.Logged)
                    it.setUserVar("is_logged_in", "Yes")
                }
            }
        }
    }

    private fun refreshUserSegments(context: Context, uid: String?) {
        // The segments reported for this UID are handed to the tracker.
        AltetraHelper.getUserSegments(context, uid) { segments ->
            CompassTracking.getInstance().also {
                it.setUserSegments(segments!!)
            }
        }
    }

    private fun fullUrl(uri: String): String {
        var newUrl = uri
        if (uri.startsWith("/")) {
            newUrl = baseUrl + uri
        } else if (uri.startsWith("endi://")) {
            Uri.parse(newUrl).let {
                if (it.host?.endsWith("news.example") == true)
                    newUrl = baseUrl + it.path
            }
        }
        return newUrl
    }

    private fun clearContentSection(sectionId: String?): String? {
        // Keeps the run of letters, digits, hyphens and underscores at the end of the id, ignoring
        // one trailing slash, so "/news/politics/" gives "politics". A null id searches "" and
        // gives null, so the variable is skipped.
        return """/?([a-zA-Z\-_0-9]+)/?$""".toRegex().find(sectionId ?: "")?.let { it.groups.last()?.value }
    }

    private fun contentDimensions(article: ArticleModel, tracker: CompassTracking) {
        Log.i(TAG, "setting contentDimensions for ${article.id}")
        tracker.setPageVar("content_title", article.headline)
        clearContentSection(article.primarySection?.id)?.let {
            tracker.setPageVar("content_section", it)
        }
        clearContentSection(article.subsection?.id)?.let {
            tracker.setPageVar("content_subsection", it)
        }
        tracker.setPageVar("content_category", article.contentRestriction)
        tracker.setPageVar("content_restriction", article.contentRestriction)
        (when (article.contentRestriction) {
            "premium" -> "hard-paywall"
            "free" -> null
            else -> "dynamic-paywall"
        })?.let {
            // premium maps to hard-paywall, free sets no closed variable, and any other value,
            // null included, maps to dynamic-paywall.
            tracker.setPageVar("closed", it)
        }
        tracker.setPageVar("content_id", article.id)
        tracker.setPageVar("content_type", article.contentType)
        tracker.setPageVar("content_adpromo", article.adPromo)
        // Author ids are joined with commas, so ids a1 and a2 give "a1,a2". A null or empty list
        // sets nothing, and the tags below follow the same rule.
        article.authors?.let { authors ->
            (if (authors.size > 0) authors else null)?.let { authors ->
                tracker.setPageVar("content_authors", authors.map { it.id }.joinToString(","))
            }
        }
        article.tags?.let {
            if (it.isNotEmpty()) tracker.setPageVar("content_topics", it.map { it.slug }.joinToString(","))
        }
        article.editorialGenre?.let {
            tracker.setPageVar("content_genre", it)
        }
    }

    //** public API

    fun url(uri: String, view: RecyclerView? = null) {
        // Delegates with no article, so no content variables are written for this page.
        url(uri, view, null)
    }

    fun url(uri: String, view: RecyclerView? = null, article: ArticleModel? = null) {
        if (!ready) return
        val tracker = CompassTracking.getInstance()
        article?.let { contentDimensions(it, tracker) }
        val tracked = fullUrl(uri)
        Log.i(TAG, "url(): $uri -> $tracked")
        if (view != null) {
            tracker.trackNewPage(tracked, view)
        } else {
            tracker.trackNewPage(tracked)
        }
    }

    fun screen(name: String, view: RecyclerView? = null) {
        if (!ready) return
        val tracker = CompassTracking.getInstance()
        Log.i(TAG, "screen(): $name")
        if (view != null) {
            tracker.trackScreen(name, view)
        } else {
            tracker.trackScreen(name)
        }
    }

    fun conversion(name: String) {
        if (!ready) return
        val tracker = CompassTracking.getInstance()
        tracker.trackConversion(name)
    }

    companion object {
        const val TAG = "GalrerelHelper"
        /**
         * Only init sets this, and only to true; stop() does not clear it.
         */
        var ready = false
        /**
         * Stays empty until tracking is enabled; while it is empty, fullUrl leaves relative paths
         * without a prefix.
         */
        var baseUrl = ""

        /**
         * Tracking stays disabled unless the remote "services" config marks "galrerel" as enabled;
         * only then are ready, the tracker and baseUrl set.
         */
        fun init(context: Context, accountId: String) {
            // Applied now when remote config has loaded, else when loading completes, with the
            // services it left.
            RemoteConfigHelper.instance.get<Map<String, GalrerelServiceModel>>("services") { services: Map<String, GalrerelServiceModel>? ->
                val active = services?.get("galrerel")?.enabled ?: false
                Log.i(TAG, "enabled? $active")
                if (active) {
                    ready = true
                    CompassTracking.initialize(context, accountId)
                    baseUrl = context.getString(R.string.key_galrerel_base_url).let {
                        if (it.isNullOrEmpty()) "" else it
                    }
                }
            }
        }

        @JvmStatic
        fun stop() {
            // Stops the tracker without resetting ready, so later url, screen and conversion calls
            // still pass their guard.
            val tracker = CompassTracking.getInstance()
            tracker.stopTracking()
        }
    }

    //** initialization

    init {
        // An instance created before init has enabled tracking never pushes user or session data,
        // even after ready becomes true.
        if (ready) {
            refreshUserData(context)
            refreshSessionVars(context)
        }
    }
}
