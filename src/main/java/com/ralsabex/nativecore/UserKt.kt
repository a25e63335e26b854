@file:JvmName("UserKt")

package com.ralsabex.nativecore

import android.net.Uri
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.api.GigyaApiResponse
import com.gigya.android.sdk.network.GigyaError
import com.gigya.android.sdk.session.SessionInfo

internal fun handleGigyaMagicLink(uri: Uri, callback: (error: String?) -> Unit) {
    val vToken = uri.getQueryParameter("gig_i_vToken")
    val code = uri.getQueryParameter("gig_i_code")

    // A missing or empty vToken or code returns without ever invoking the callback.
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
    // Same session expiration value as the screen set request.
    params.put("sessionExpiration", "-2")

    val listener = object : GigyaCallback<GigyaApiResponse>() {
        override fun onSuccess(resp: GigyaApiResponse) {
            if (resp.errorCode != 0) {
                onError(GigyaError.fromResponse(resp))
                return
            }

            val secret: String? = resp.getField("sessionInfo.sessionSecret", String::class.java)
            val token: String? = resp.getField("sessionInfo.sessionToken", String::class.java)

            // Even with errorCode 0, a missing or empty secret or token is reported as an error.
            if (secret == null || secret.isEmpty() || token == null || token.isEmpty()) {
                onError(GigyaError.fromResponse(resp))
                return
            }

            // The session is stored only when both values are present, and only then does the
            // callback get null.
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

        // If logout fails, the magic link login is never sent.
        override fun onError(error: GigyaError) {
            callback(error.toString())
        }

        private fun after() {
            gig.send("accounts.auth.magiclink.email.login", params, listener)
        }
    })
}
