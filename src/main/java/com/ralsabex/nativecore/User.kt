/*
 * Wraps the Gigya SDK, typed with the nested Account model, to show ScreenSet login screens, log
 * out, fetch the current account and complete magic-link logins from incoming URIs. Login and
 * logout outcomes flow from the ScreenSet plugin callback or the logout response into a per-call
 * callback and into a companion-level list of StatusListener objects shared by every User
 * instance. The companion flag shouldInvalidateCache ties these paths together: login, logout and
 * fetch errors set it so the next current() call asks getAccount to refresh, and a successful
 * fetch with a UID clears it. The companion screenSet name is read each time screenSet() runs.
 */
package com.ralsabex.nativecore

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.GigyaLoginCallback
import com.gigya.android.sdk.account.models.GigyaAccount
import com.gigya.android.sdk.api.GigyaApiResponse
import com.gigya.android.sdk.network.GigyaError
import com.gigya.android.sdk.session.SessionInfo
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Class to support user related features in GFR application.
 * @param context - The passed context, preferable Application Context.
 */
class User(val context: Context) {

    /**
     * Data model class holding account data.
     */
    class Account: GigyaAccount(){
        /**
         * Gender codes for Account values: male, female and unspecified.
         */
        companion object {
            const val GENDER_MALE = "m"
            const val GENDER_FEMALE = "f"
            const val GENDER_UNSPECIFIED = "u"
        }
    }

    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Pass raw eventMap received from ScreenSet plugin to external observer
     */
    var rawEventListener: ((Map<String, Any>) -> Unit)? = null

    /**
     * Builds the ScreenSet plugin callback that reports login/logout status changes and screen loads.
     */
    fun pluginCallback(
        function: ((Account?) -> Unit)?,
        action: String?,
        label: String?
    ): GfrGigyaPluginCallback<Account> =
        GfrGigyaPluginCallback<Account>({ event ->
            try {
                // A missing or non-string eventName makes this cast throw. The catch below prints
                // it, and the raw listener is skipped for that event because its call sits inside
                // the same try.
                when (event["eventName"] as String) {
                    "login", "logout" -> {
                        // Any login or logout marks the cached account stale, so the next
                        // current() call refreshes it.
                        shouldInvalidateCache = true
                        // The nullable cast lets an event with no account pass null to both the
                        // callback and every global listener.
                        val account = event["account"] as Account?
                        function?.invoke(account)
                        globalStatusListeners.forEach { it.onChange(account) }
                    }
                    "beforeScreenLoad" -> {
                        // Screen loads are reported to analytics only when an action was supplied;
                        // the label may still be null.
                        if (action != null) {
                            val nextScreen = event["nextScreen"] as String
                            AnalyticsWrapper(context).event(action, nextScreen, label)
                        }
                    }
                }

                // Every event that gets this far, handled or not, reaches the raw listener if one
                // is set.
                rawEventListener?.invoke(event)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        })

    /**
     * Invokes Gigya ScreenSet with any desired screen that will be shown to user.
     * @param regSource - specify the registration source.
     * @param screen - The start screen to show.
     * @param statusChangeCallback - The callback (function) that will be called to inform on status changes post
     * screen transitions.
     */
    fun screenSet(
        screen: String,
        regSource: String,
        statusChangeCallback: ((user: Account?) -> Unit)?
    ) {
        // Delegates with null analytics values, so screen loads are not reported.
        screenSet(screen, regSource, null, null, statusChangeCallback)
    }

    /**
     * Same as above, additionally reporting screen loads with the given analytics action and label.
     */
    fun screenSet(
        screen: String,
        regSource: String,
        analyticsAction: String?,
        analyticsLabel: String?,
        statusChangeCallback: ((user: Account?) -> Unit)?
    ) {
        // The companion screenSet name is read here and passed both in this map and as the first
        // argument to showScreenSet; the language is fixed to Spanish.
        val params: MutableMap<String, Any> = HashMap()
        params["screenSet"] = screenSet
        params["startScreen"] = screen
        params["regSource"] = regSource
        params["lang"] = "es"
        params["sessionExpiration"] = "-2"

        // Each call builds a new plugin callback bound to this caller's statusChangeCallback and
        // analytics values.
        Gigya.getInstance(Account::class.java).showScreenSet(
            screenSet, false, params,
            pluginCallback(statusChangeCallback, analyticsAction, analyticsLabel)
        )
    }

    /**
     * Logout current user.
     */
    fun logout() {
        // Set before the request, so even a failed logout leaves the next current() call
        // refreshing.
        shouldInvalidateCache = true
        Gigya.getInstance(Account::class.java).logout(object: GigyaCallback<GigyaApiResponse>(){
            // Global listeners receive null on both success and error, so they treat the user as
            // signed out whatever the server answered.
            private fun after(){
                globalStatusListeners.forEach{
                    it.onChange(null)
                }
            }
            override fun onSuccess(response: GigyaApiResponse) { after() }
            override fun onError(error: GigyaError) { after() }
        })
    }

    interface StatusListener {
        fun onChange(account: Account?)
    }

    companion object {

        const val TAG = "GfrUser"

        private val globalStatusListeners: MutableList<StatusListener> = mutableListOf()

        @JvmStatic
        fun addStatusListener(listener: StatusListener) {
            // Duplicates are not checked, so adding the same listener twice makes it fire twice
            // per change.
            globalStatusListeners.add(listener)
        }

        @JvmStatic
        fun removeStatusListener(listener: StatusListener) {
            // Removal goes by equals and drops only the first match.
            globalStatusListeners.remove(listener)
        }

        var screenSet: String = ""

        /**
         * Starts true, so the first current() call asks getAccount to refresh rather than use a
         * cached account.
         */
        var shouldInvalidateCache = true

        @JvmStatic
        fun current(callback: (user: Account?) -> Unit) {
            // Lives outside the callback object and is captured by it. Retries reuse that same
            // object, so the count persists across them, giving at most four getAccount calls for
            // repeated 400106 errors.
            var disconnectedRetryCount = 0

            Gigya.getInstance(Account::class.java)
                .getAccount(shouldInvalidateCache, object : GigyaLoginCallback<Account>() {
                    override fun onSuccess(account: Account) {
                        disconnectedRetryCount = 0
                        // An account without a UID is treated as an error.
                        if(account.uid != null) {
                            shouldInvalidateCache = false
                            callback.invoke(account)
                        } else {
                            val error = GigyaError.errorFrom("null UID")
                            // Routing through onError also sets the invalidate flag and, unless
                            // the built error carries the retry code, ends with callback(null).
                            onError(error)
                        }

                    }

                    override fun onError(error: GigyaError) {
                        // Invalidate the cache; error 400106 is retried up to three times.
                        shouldInvalidateCache = true
                        if(error.errorCode == 400106 && disconnectedRetryCount < 3){
                            disconnectedRetryCount++
                            Gigya.getInstance(Account::class.java).getAccount(
                                shouldInvalidateCache,
                                this
                            )
                        } else {
                            error.toString().let {
                                Log.e(TAG, it)
                            }
                            // After the retry limit, or on any other error, the caller gets null,
                            // the same value as having no user.
                            callback.invoke(null)
                        }
                    }
                })
        }

        /**
         * Retrieves the current user account along with optional custom data from the "data" nested object.
         */
        fun currentWithData(callback: (user: Account?, data: JSONObject?) -> Unit) {
            // Calls the raw accounts.getAccountInfo endpoint with no parameters instead of
            // getAccount, so the cache flag is neither read nor changed.
            Gigya.getInstance(Account::class.java).send(
                "accounts.getAccountInfo",
                HashMap(),
                object : GigyaCallback<GigyaApiResponse>() {
                    override fun onSuccess(response: GigyaApiResponse) {
                        if (response.errorCode == 0) {
                            val rawJson = response.asJson()
                            // Gson maps the whole response JSON onto Account, so its fields come
                            // straight from the response keys.
                            val account = Gson().fromJson(rawJson, Account::class.java)
                            // A response without a data object yields an empty JSONObject, so on
                            // success data is never null. Null for both arguments means an error.
                            val data: JSONObject = try {
                                JSONObject(rawJson).getJSONObject("data");
                            } catch (e: Exception) {
                                e.printStackTrace();
                                JSONObject()
                            }

                            callback.invoke(account, data)
                        } else {
                            // A non-zero errorCode in a delivered response is turned into an error
                            // and handled like any other failure.
                            val error = GigyaError.fromResponse(response)
                            onError(error)
                        }
                    }

                    override fun onError(error: GigyaError) {
                        error.toString().let {
                            Log.e(TAG, it)
                        }
                        callback.invoke(null, null)
                    }
                })
        }

        /**
         * Reads the gig_actions query parameter from a deep-link URI and dispatches supported
         * actions. A null URI returns null and nothing else happens.
         */
        fun handleGigyaActions(data: Uri?): Any? {
            return data?.let {
                var action = ""
                try {
                    // getQueryParameter throws on non-hierarchical URIs. The catch logs it and
                    // leaves the action empty, so such URIs count as carrying no action.
                    action = it.getQueryParameter("gig_actions") ?: ""
                } catch (e: Exception) {
                    Log.w(TAG, e)
                }

                if (action.isEmpty()) {
                    Log.d(TAG, "no gigya action")
                } else {
                    Log.d(TAG, "gigya action: " + action)

                    // Only magicLink is handled, and its outcome is only logged.
                    when (action) {
                        "magicLink" -> handleGigyaMagicLink(it) { error ->
                            Log.d(TAG, "gigya action completed: " + action + ". Error: " + error)
                        }

                        else -> {
                            Log.w(TAG, "Unsupported gigya action: " + action)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Completes a magic-link login. Both gig_i_vToken and gig_i_code must be present and non-empty,
 * otherwise it returns without calling the callback at all. It then logs out, sends both values to
 * accounts.auth.magiclink.email.login and installs the returned session. The callback gets null on
 * success or the error text on failure.
 */
internal fun handleGigyaMagicLink(uri: Uri, callback: (error: String?) -> Unit) {
    val vToken = uri.getQueryParameter("gig_i_vToken")
    val code = uri.getQueryParameter("gig_i_code")

    // The also and ?: run pair returns early on a null value and on an empty one alike.
    vToken?.also {
        if (it.isEmpty()) {
            return
        }
    } ?: run {
        return
    }

    code?.also {
        if (it.isEmpty()) {
            return
        }
    } ?: run {
        return
    }

    val gig = Gigya.getInstance(User.Account::class.java)

    val params: MutableMap<String, Any> = HashMap()
    params.put("code", code)
    params.put("vToken", vToken)
    params.put("sessionExpiration", "-2")

    val listener = object : GigyaCallback<GigyaApiResponse>() {
        override fun onSuccess(resp: GigyaApiResponse) {
            if (resp.errorCode != 0) {
                onError(GigyaError.fromResponse(resp))
                return
            }

            val secret: String? = resp.getField("sessionInfo.sessionSecret", String::class.java)
            val token: String? = resp.getField("sessionInfo.sessionToken", String::class.java)

            // A zero errorCode is not enough: both session parts must be present and non-empty
            // before a session is set.
            if (secret == null || secret.isEmpty() || token == null || token.isEmpty()) {
                onError(GigyaError.fromResponse(resp))
                return
            }

            gig.setSession(SessionInfo(secret, token))
            callback(null)
        }

        override fun onError(error: GigyaError) {
            callback(error.toString())
        }
    }

    // Log out any existing session before logging in with the magic link.
    gig.logout(object : GigyaCallback<GigyaApiResponse>() {
        override fun onSuccess(response: GigyaApiResponse) {
            after()
        }

        // A failed logout reports its error, and the login request is never sent.
        override fun onError(error: GigyaError) {
            callback(error.toString())
        }

        private fun after() {
            gig.send("accounts.auth.magiclink.email.login", params, listener)
        }
    })
}
