/*
 * Connects the signed-in app user to the LandaZo comments SDK and fetches comment counts over
 * REST. withSSO runs the sign-in chain: it logs the SDK out, looks up the current account, starts
 * SSO, and passes the returned codeA to endSSO, which exchanges it through SSOHelper for a token
 * and completes SSO. comments runs that chain before it requests a pre-conversation fragment.
 * messageCount uses a Retrofit interface whose client adds a spot_id query parameter to every
 * request through SpotInterceptor.
 */
package com.ralsabex.nativecore.helpers

import android.content.Context
import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.ralsabex.nativecore.Api
import com.ralsabex.nativecore.R
import com.ralsabex.nativecore.User
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import landaZo.common.SpotCallback
import landaZo.common.SpotException
import landaZo.common.SpotVoidCallback
import landaZo.common.options.ConversationOptions
import landaZo.common.options.theme.LandaZoThemeMode
import landaZo.common.options.theme.LandaZoThemeParams
import landaZo.common.model.StartSSOResponse
import landaZo.sdk.LandaZo

class OpenwebHelper {

    // region Library Helpers

    fun endSSO(codeA: String, account: User.Account, callback: (Boolean) -> Unit) {
        // SSOHelper hands this lambda a token or null; null ends the flow with false, and the SDK
        // is not asked to complete SSO.
        SSOHelper(codeA, account) { ssoToken ->
            if (ssoToken != null) {
                LandaZo.completeSSO(ssoToken, object : SpotCallback<String> {
                    override fun onSuccess(response: String) {
                        // Only a non-empty string counts as success, so an empty response reports
                        // false.
                        callback(response.length != 0)
                    }

                    override fun onFailure(exception: SpotException) {
                        exception.printStackTrace()
                        callback(false)
                    }
                })
            } else {
                callback(false)
            }
        }
    }

    fun logout(callback: () -> Unit) {
        // Both outcomes call back the same way, so the caller continues after logout even when
        // logout fails.
        LandaZo.logout(object : SpotVoidCallback {
            override fun onSuccess() {
                callback()
            }
            override fun onFailure(e: SpotException) {
                callback()
            }
        })
    }

    fun withSSO(callback: (Boolean) -> Unit) {
        // Because logout runs first, each SSO attempt starts from a signed-out SDK session.
        logout {
            User.current { account ->
                if (account != null) {
                    LandaZo.startSSO(object : SpotCallback<StartSSOResponse> {
                        override fun onSuccess(response: StartSSOResponse) {
                            response.codeA?.let {
                                endSSO(it, account, callback)
                            } ?: onFailure(SpotException("null codeA received", Exception("null codeA received")))
                        }

                        override fun onFailure(exception: SpotException) {
                            exception.printStackTrace()
                            callback(false)
                        }
                    })
                } else {
                    callback(false)
                }
            }
        }
    }

    // endregion

    // region Loaders

    fun comments(conversationId: String, callback: (Fragment?) -> Unit) {
        withSSO {
            // The SSO result is ignored, so the fragment is requested even after a failed sign-in.
            // Only MODE_NIGHT_YES picks the dark theme with a black primary color. Follow-system,
            // unspecified and light modes all give the light theme with white.
            LandaZo.getPreConversationFragment(
                    conversationId,
                    ConversationOptions.Builder()
                            .addTheme(
                                    LandaZoThemeParams(
                                            overrideStyle = false,
                                            themeMode = if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) LandaZoThemeMode.DARK else LandaZoThemeMode.LIGHT,
                                            primaryColor = if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) Color.BLACK else Color.WHITE
                                    )
                            )
                            .build(),
                    object : SpotCallback<Fragment> {
                        override fun onSuccess(response: Fragment) {
                            callback(response)
                        }

                        override fun onFailure(exception: SpotException) {
                            exception.printStackTrace()
                            // Any SDK failure reaches the caller as a null fragment.
                            callback(null)
                        }
                    }
            )
        }
    }

    // endregion

    // region Rest API

    interface Methods {
        /**
         * Asks HTTP caches to revalidate instead of returning a stored count.
         */
        @Headers("Cache-Control: no-cache")
        @GET("messages-count")
        fun messageCount(@Query("posts_ids") conversationId: String): Call<RestMessageCount>
    }

    /**
     * Property names match the JSON keys that Gson maps. messages_count maps each requested post
     * id to its count.
     */
    data class RestMessageCount(
            val spot_id: String,
            val messages_count: HashMap<String, Int>
    )

    class SpotInterceptor(val spotId: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            // spot_id is appended to whatever query the request already has, so the Methods
            // declarations never need to carry it.
            val url = original.url.newBuilder().addQueryParameter("spot_id", spotId).build()
            return chain.proceed(original.newBuilder().url(url).build())
        }
    }

    fun messageCount(context: Context, conversationId: String, callback: (Int) -> Unit) {
        restApi(context)
                .messageCount(conversationId)
                .enqueue(object : Callback<RestMessageCount> {
                    override fun onResponse(call: Call<RestMessageCount>, response: retrofit2.Response<RestMessageCount>) {
                        response.body().apply {
                            if (response.isSuccessful && this != null) {
                                // Example: a body whose messages_count is {"a1": 7} gives 7 for
                                // conversationId "a1" and 0 for "b2", because that key is absent.
                                messages_count[conversationId]?.let {
                                    callback(it)
                                } ?: callback(0)
                                return
                            }
                        }
                        // Non-2xx responses and null bodies go through onFailure and report 0, so
                        // a real count of 0 looks the same as an error.
                        this.onFailure(call, Exception(response.body().toString()))
                    }

                    override fun onFailure(call: Call<RestMessageCount>, t: Throwable) {
                        t.printStackTrace()
                        // Network and JSON conversion errors also report 0.
                        callback(0)
                    }
                })
    }

    /**
     * Each call builds a new OkHttp client and Retrofit instance with 60-second connect, read and
     * write timeouts. The spot id is read from a string resource through the application context.
     * Api.baseUrl is given the key "openweb_baseurl" and the literal URL as its second argument.
     */
    fun restApi(context: Context): Methods {
        return Retrofit.Builder()
                .baseUrl(Api.baseUrl("openweb_baseurl", "https://open-api.spot.im/v1/"))
                .client(OkHttpClient().newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(SpotInterceptor(context.applicationContext.getString(R.string.key_openweb_spot_id)))
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Methods::class.java)
    }

    // endregion

    companion object {
        /**
         * JvmField exposes this to Java as a static field, with no getter or setter.
         */
        @JvmField
        var loginDelegate: ((Context) -> Unit)? = null
    }

}
