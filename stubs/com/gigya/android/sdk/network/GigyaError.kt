// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// an error of the local sign-in stand-in.
package com.gigya.android.sdk.network

import com.gigya.android.sdk.api.GigyaApiResponse
import org.json.JSONObject

class GigyaError(val errorCode: Int, val localizedMessage: String?) {

    override fun toString() = "GigyaError(errorCode=$errorCode, message=$localizedMessage)"

    companion object {
        const val UNAUTHORIZED_USER = 403005

        fun errorFrom(message: String) = GigyaError(400, message)

        fun fromResponse(response: GigyaApiResponse) = GigyaError(
            response.errorCode, JSONObject(response.asJson()).optString("errorMessage")
        )
    }
}
