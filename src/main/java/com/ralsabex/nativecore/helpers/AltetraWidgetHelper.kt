/*
 * Loads the items for one widget from a remote widget endpoint and hands them to a Listener
 * supplied by the caller. fetch creates the service interface for the configured base URL and
 * waits for the current user. It then builds a Payload from the widget id, the page URL and the
 * user id, and posts it asynchronously. The Payload identifies the user either by a SHA-1 hex
 * digest of the UID or, when there is no UID, by the SDK default user id. The listener receives
 * the response items, or an empty list when the response or its items are null.
 */
package com.ralsabex.nativecore.helpers

import com.ralsabex.nativecore.Api
import com.ralsabex.nativecore.User
import com.google.gson.annotations.SerializedName

import io.piano.android.altetra.AltetraSdk

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

class AltetraWidgetHelper(val widgetId: String, val widgetUrl: String) {

    fun fetch(listener: Listener) {
        Api.forBaseUrl(Altetra.BASE_URL).create(Altetra::class.java).apply {
            User.current {
                // A null user UID makes the Payload fall back to the Altetra default user id.
                val payload = Payload(this@AltetraWidgetHelper.widgetId, this@AltetraWidgetHelper.widgetUrl, it?.getUID())
                widget(payload).enqueue(Api.callback(object : Api.Listener<WidgetResponse> {
                    // The code argument is not used; only the items reach the listener.
                    override fun callback(response: WidgetResponse?, code: Int) {
                        listener.onComplete(response?.items ?: ArrayList())
                    }
                }))
            }
        }
    }

    class Payload(
        val widgetId: String,
        url: String,
        uid: String?
    ) {
        /**
         * Nests the page URL under a context object in the request body.
         */
        val context = Context(url)

        // Logged-in users are identified by the SHA-1 of their UID, others by the Altetra default id
        var user = HashMap<String, HashMap<String, String>>().apply {
            // An empty UID is treated like null, giving ids {"cx": defaultUserId}, or an empty
            // string when the SDK returns no default id.
            if (uid.isNullOrEmpty()) {
                set("ids", hashMapOf("cx" to (AltetraSdk.getInstance().defaultUserId ?: "")))
            } else {
                // DigestUtils.sha hashes the UTF-8 bytes of the UID with SHA-1, and encodeHex
                // turns the digest into 40 lowercase hex characters.
                val sha1 = String(Hex.encodeHex(DigestUtils.sha(uid)))
                set("ids", hashMapOf("gfr" to sha1))
            }
        }

        data class Context(
            val url: String
        )
    }

    interface Altetra {
        companion object {
            /**
             * Evaluated once, when the companion is first loaded, and reused for every fetch after
             * that.
             */
            val BASE_URL = Api.baseUrl("altetra_baseurl", "https://api.altetra.com/")
        }

        @Headers(
            "Cache-Control: public, max-age=3600",
            "Content-Type: application/json"
        )
        @POST("public/widget/data")
        fun widget(@Body payload: Payload): Call<WidgetResponse>
    }

    data class WidgetResponse(
        val items: ArrayList<Item>?
    ) {
        /**
         * SerializedName maps the hyphenated gfr-* JSON keys to these fields; only those four
         * fields are declared nullable.
         */
        class Item(
            @JvmField val createtime: String,
            @JvmField val dominantimage: String,
            @JvmField val dominantthumbnail: String,
            @JvmField val description: String,
            @JvmField val dominantthumbnaildimensions: String,
            @JvmField val title: String,
            @JvmField val click_url: String,
            @JvmField val url: String,

            @SerializedName("gfr-category0")
            @JvmField val category0: String?,
            @SerializedName("gfr-categorylabel0")
            @JvmField val category0label: String?,
            @SerializedName("gfr-category1")
            @JvmField val category1: String?,
            @SerializedName("gfr-categorylabel1")
            @JvmField val category1label: String?
        )
    }

    interface Listener {
        fun onComplete(items: ArrayList<WidgetResponse.Item>)
    }
}
