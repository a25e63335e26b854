// Stand-in for the Piano SDK REST client (io.piano.android.api), not served by any registry: the
// APIs the app calls, answering as the Piano API does for a reader who holds no access, conversion
// or subscription (empty lists; an external purchase is not verified, so no conversion is made).
package io.piano.android.api

import android.util.Log
import io.piano.android.api.anon.model.AccessDTO
import io.piano.android.api.anon.model.TermConversion
import io.piano.android.api.anon.model.UserSubscription
import io.piano.android.api.common.ApiResponse
import java.util.Date
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PianoClient(val host: String) {
    val accessApi = AccessApi()
    val conversionApi = ConversionApi()
    val conversionExternalApi = ConversionExternalApi()
    val subscriptionApi = SubscriptionApi()

    inner class AccessApi {
        fun list(aid: String, offset: Int, limit: Int, active: Boolean?, expandBundled: Boolean?, crossApp: Boolean?,
                 orderBy: String?, orderDirection: String?, userToken: String?): Call<ApiResponse<List<AccessDTO>>> =
            answer("access/list", emptyList())
    }

    inner class ConversionApi {
        fun list(aid: String, offset: Int, limit: Int, orderBy: String?, orderDirection: String?,
                 userToken: String?): Call<ApiResponse<List<TermConversion>>> =
            answer("conversion/list", emptyList())
    }

    inner class ConversionExternalApi {
        fun externalVerifiedCreate(aid: String, termId: String, fields: String, checkValidity: Boolean?,
                                   tracking: String?, userToken: String?): Call<ApiResponse<TermConversion>> =
            LocalCall(request("conversion/external/create"),
                Response.error(403, "{\"code\":403,\"message\":\"purchase not verified\"}".toResponseBody()))
    }

    inner class SubscriptionApi {
        fun list(aid: String, offset: Int?, limit: Int?, userToken: String?): Call<ApiResponse<List<UserSubscription>>> =
            answer("subscription/list", emptyList())
    }

    private fun request(path: String) = Request.Builder().url(host + "api/v3/" + path).build()

    private fun <T> answer(path: String, items: List<T>): Call<ApiResponse<List<T>>> {
        Log.d("PianoClient", "$path -> ${items.size} items")
        return LocalCall(request(path), Response.success(ApiResponse(0, Date(), items, items.size, 100, 0, items.size)))
    }

    /** A call answered in process, with no network. */
    private class LocalCall<T>(private val request: Request, private val response: Response<T>) : Call<T> {
        private var executed = false
        private var canceled = false
        override fun execute(): Response<T> { executed = true; return response }
        override fun enqueue(callback: Callback<T>) { callback.onResponse(this, execute()) }
        override fun isExecuted() = executed
        override fun cancel() { canceled = true }
        override fun isCanceled() = canceled
        override fun clone(): Call<T> = LocalCall(request, response)
        override fun request() = request
        override fun timeout(): Timeout = Timeout.NONE
    }
}
