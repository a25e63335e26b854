/*
 * Exchanges a code for another code by posting a signed account payload to an SSO endpoint. The
 * companion's init must run before an SSOHelper is built, because it sets the base URL and website
 * that the Retrofit client and payload read. Building an SSOHelper sends the request at once. The
 * callback gets code_b on success, or null on any failure.
 */
package com.ralsabex.nativecore.helpers

import android.content.Context
import com.ralsabex.nativecore.Api
import com.ralsabex.nativecore.R
import com.ralsabex.nativecore.User
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

class SSOHelper(codeA: String, account: User.Account, callback: (codeB: String?) -> Unit) {

    init {
        // A missing uid or signature is sent as an empty string, and a missing timestamp as 0.
        api().token(
            TokenRequestPayload(
                account.uid ?: "",
                account.uidSignature ?: "",
                account.signatureTimestamp ?: 0L,
                codeA
            )
        ).enqueue(apiCallback(callback))
    }

    /**
     *  API
     */

    class TokenRequestPayload(
        val uid: String, val signature: String, val timestamp: Long, val code_a: String
    ) {
        /**
         * Read from the companion when the payload is built, so a later init call leaves existing
         * payloads unchanged.
         */
        val website: String = Companion.website
    }

    data class TokenResponse(
        val statusCode: Int,
        val msg: String,
        val code_b: String,
        val isValidSig: Boolean
    )

    interface Methods {
        @POST("sso")
        fun token(@Body body: TokenRequestPayload): Call<TokenResponse>
    }

    /**
     * A new client is built on each call, with 60-second connect, read and write timeouts.
     */
    fun api(): Methods = Retrofit.Builder().baseUrl(apiBaseUrl).client(
        OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build()
    ).addConverterFactory(GsonConverterFactory.create())
        .build().create(Methods::class.java)

    fun apiCallback(callback: (codeB: String?) -> Unit): Callback<TokenResponse> = object : Callback<TokenResponse> {
        override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
            val body = response.body()
            // An error status or a null body goes through onFailure, so the callback still gets
            // null.
            if (response.isSuccessful && body != null) {
                callback(body.code_b)
            } else onFailure(call, Exception(body.toString()))
        }

        override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
            t.printStackTrace()
            callback(null)
        }
    }

    /**
     *  STATIC
     */

    companion object {

        var apiBaseUrl: String = ""

        var website: String = ""

        fun init(context: Context) {
            // The fallback URL passed to Api.baseUrl is the production one only when the QA string
            // resource is exactly "false".
            apiBaseUrl =
                Api.baseUrl("sso_baseurl", if (context.getString(R.string.key_openweb_qa) == "false") "https://prod-sso.example/" else "https://qa-sso.example/")
            website = context.getString(R.string.key_openweb_website)
        }
    }

}
