/*
 * Gets a user reference string for the signed-in account and caches it in default shared
 * preferences for ten minutes, tied to the account uid. userRef checks the cache first. On a miss
 * it calls fetchUserRef, which POSTs the account's signed identity and profile to the production
 * or staging endpoint, chosen by the companion debug flag. Concurrent misses share one request:
 * their callbacks queue in the companion-level fetchWait and all get the same response, which
 * savePrefs stores or clears. userResourceId returns the cached resource id only while the same
 * freshness and uid check passes.
 */
package com.ralsabex.nativecore.helpers

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import com.ralsabex.nativecore.Api
import com.ralsabex.nativecore.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

class SmaugHelper (inputContext: Context) {

  private val context = inputContext.applicationContext

  companion object {

    /**
     * Companion state is shared by every SmaugHelper instance, so this flag affects all later
     * fetches.
     */
    fun init(debug: Boolean) {
      SmaugHelper.debug = debug
    }

    const val TAG = "SmaugHelper"
    val BASE_URL = Api.baseUrl("userref_baseurl", "https://userref.example/prod/")
    val BASE_URL_DEV = Api.baseUrl("userref_dev_baseurl", "https://userref-staging.example/staging/")
    const val PREF_USER_REF = "piano_user_ref"
    const val PREF_USER_REF_UID = "piano_user_ref_uid"
    const val PREF_USER_REF_TS = "piano_user_ref_ts"
    const val PREF_USER_REF_RID = "piano_user_ref_rid"
    /**
     * Cache lifetime in milliseconds: 1000 * 60 * 10 = 600000, which is ten minutes.
     */
    const val PREF_TIMEOUT = (1000 * 60 * 10).toLong()

    private var debug = false
    /**
     * Cleared only inside afterFetch, which runs from onResponse or onFailure, so until one of
     * them runs no new request can start.
     */
    private var fetching = false

    // Callbacks waiting for the request currently in flight
    private val fetchWait = ArrayList<((SmaugResponseModel?) -> Unit)>()
  }

  private fun clearPrefs() {
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .remove(PREF_USER_REF)
        .remove(PREF_USER_REF_UID)
        .remove(PREF_USER_REF_TS)
        .remove(PREF_USER_REF_RID)
        .apply()
  }

  /**
   * A null response covers failures and empty bodies; it wipes the cache instead of storing
   * partial data.
   */
  private fun savePrefs(resp: SmaugResponseModel?, uid: String) {
    if (resp == null) {
      clearPrefs()
      return
    }
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putString(PREF_USER_REF, resp.userRef)
        .putString(PREF_USER_REF_UID, uid)
        .putLong(PREF_USER_REF_TS, System.currentTimeMillis())
        .putString(PREF_USER_REF_RID, resp.resourceId)
        .apply()
  }

  private fun canReadPrefs(currentUID: String?): Boolean {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val storedUid = prefs.getString(PREF_USER_REF_UID, null)
    val ts = prefs.getLong(PREF_USER_REF_TS, 0)
    // An entry written 599999 ms ago passes and one written 600000 ms ago fails; a missing
    // timestamp reads as 0 and always fails.
    return System.currentTimeMillis() - ts < PREF_TIMEOUT && currentUID == storedUid
  }

  private fun userRefFromPrefs(currentUID: String): String? {
    return if (canReadPrefs(currentUID)) {
      PreferenceManager.getDefaultSharedPreferences(context)
          .getString(PREF_USER_REF, null)
    } else {
      // Stale or foreign entries are removed here, so userResourceId stops returning them too.
      clearPrefs()
      null
    }
  }

  private fun payload(account: User.Account): SmaugRefCreateModel {
    val uid = account.uid ?: ""
    val uidSig = account.uidSignature ?: ""
    // The timestamp may be a non-string; toString gives its text, or an empty string when it is
    // absent.
    val sigTs = (account.signatureTimestamp ?: "").toString()
    val email = account.profile?.email ?: ""
    val firstName = account.profile?.firstName ?: ""
    val lastName = account.profile?.lastName ?: ""
    return SmaugRefCreateModel(
        uid,
        uidSig,
        sigTs,
        email,
        firstName,
        lastName
    )
  }

  private fun fetchUserRef(account: User.Account, callback: ((SmaugResponseModel?) -> Unit)) {
    // The callback is queued before the flag check, so a caller arriving mid-flight gets the
    // running request's result, built from the first caller's account.
    fetchWait.add(callback)
    if (!fetching) {
      fetching = true
      val api =
          Api.forBaseUrl(if (debug) BASE_URL_DEV else BASE_URL).create(Smaug::class.java)

      val call = api.userRef(payload(account))
      // Delivers one result to every waiter, then empties the queue and lowers the flag so the
      // next miss starts a new request.
      val afterFetch = { resp: SmaugResponseModel? ->
        fetchWait.forEach { callback ->
          callback(resp)
        }
        fetchWait.clear()
        fetching = false
      }
      Log.d(TAG, "Requesting user ref...")
      call.enqueue(object : Callback<SmaugResponseModel> {
        override fun onResponse(
            call: Call<SmaugResponseModel>,
            response: Response<SmaugResponseModel>
        ) {
          // body() is null for non-success HTTP codes, so those follow the failure path.
          afterFetch(response.body())
        }

        override fun onFailure(call: Call<SmaugResponseModel>, t: Throwable) {
          afterFetch(null)
        }
      })
    }
  }

  fun userRef(callback: ((String?) -> Unit)) {
    User.current { account ->
      if (account != null) {
        val currentUID = account.uid
        if (currentUID != null) {
          val fromPrefs = userRefFromPrefs(currentUID)
          if (fromPrefs != null) {
            Log.d(TAG, "User ref from prefs")
            callback(fromPrefs)
          } else {
            fetchUserRef(account) { resp: SmaugResponseModel? ->
              savePrefs(resp, currentUID)
              callback(resp?.userRef)
            }
          }
        } else {
          // Without a uid there is nothing to match the cache against, so it is cleared.
          clearPrefs()
          callback(null)
        }
      } else {
        clearPrefs()
        callback(null)
      }
    }
  }

  fun userResourceId(callback: ((String?) -> Unit)) {
    User.current { account ->
      if (account == null) {
        // This method never fetches, and missing data gives an empty string rather than null.
        callback("")
      } else if (!canReadPrefs(account.uid)) {
        clearPrefs()
        callback("")
      } else {
        val rid = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PREF_USER_REF_RID, "")
        callback(rid ?: "")
      }
    }
  }

  interface Smaug {
    @POST("user-reference-v3")
    fun userRef(@Body user: SmaugRefCreateModel): Call<SmaugResponseModel>
  }

  data class SmaugResponseModel(
      val userRef: String?, val entitlement: String?, val resourceId: String?
  )

  class SmaugRefCreateModel(
      val UID: String,
      val signature: String,
      val signature_timestamp: String,
      val email: String,
      firstName: String,
      lastName: String
  ) {
    /**
     * Names are HTML-escaped; if escaping throws, the raw text is kept.
     */
    val first_name: String = userInput(firstName)

    val last_name: String = userInput(lastName)

    fun userInput(input: String): String {
      return try {
        TextUtils.htmlEncode(input)
      } catch (e: Exception) {
        input
      }
    }
  }
}
