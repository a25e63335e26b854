// Stand-in for the Compass analytics SDK (com.galrerel.compass), not served by any registry: the
// tracker logs what it is sent and keeps it readable for tests. Each tracked page, screen or
// conversion is kept in `tracked` with the session, user and page vars it went with; page vars
// belong to the next tracked page or screen only.
package com.galrerel.compass.tracker

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.galrerel.compass.core.model.compass.UserType
import java.util.Collections

class CompassTracking private constructor() {
    data class Tracked(val kind: String, val name: String, val vars: Map<String, Any?>)

    var accountId: String? = null
        private set
    var tracking = false
        private set
    val sessionVars = HashMap<String, String?>()
    val userVars = HashMap<String, String?>()
    val pageVars = HashMap<String, String?>()
    private var type = UserType.Anonymous
    private var segments: List<String> = emptyList()
    val tracked: MutableList<Tracked> = Collections.synchronizedList(ArrayList())

    fun setSessionVar(key: String, value: String?) { sessionVars[key] = value }

    fun setUserVar(key: String, value: String?) { userVars[key] = value }

    fun setPageVar(key: String, value: String?) { pageVars[key] = value }

    fun setUserType(type: UserType) { this.type = type }

    fun setUserSegments(segments: List<String>) { this.segments = ArrayList(segments) }

    fun trackNewPage(url: String) = track("page", url)

    /** The view is the page's scrolling list, which the real tracker follows for scroll depth. */
    fun trackNewPage(url: String, view: RecyclerView) = track("page", url)

    fun trackScreen(name: String) = track("screen", name)

    fun trackScreen(name: String, view: RecyclerView) = track("screen", name)

    fun trackConversion(name: String) = track("conversion", name)

    fun stopTracking() {
        tracking = false
        Log.i(TAG, "stopTracking")
    }

    private fun track(kind: String, name: String) {
        if (!tracking) {
            Log.w(TAG, "not tracking, $kind dropped: $name")
            return
        }
        val vars = mapOf("account" to accountId, "userType" to type, "segments" to segments,
            "session" to HashMap(sessionVars), "user" to HashMap(userVars), "page" to HashMap(pageVars))
        if (kind != "conversion") pageVars.clear()
        tracked.add(Tracked(kind, name, vars))
        Log.i(TAG, "$kind: $name $vars")
    }

    companion object {
        private const val TAG = "CompassTracking"
        private val instance = CompassTracking()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun initialize(context: Context, accountId: String) {
            instance.accountId = accountId
            instance.tracking = true
            Log.i(TAG, "initialize: $accountId")
        }
    }
}
