/*
 * Builds a second Retrofit client, against a different base URL, for the horoscope endpoint. It
 * reuses the same cookie resource, timeouts and cache size as PrimeraHora. Here the connectivity
 * interceptor is added before the auth interceptor, so it runs first and sees the request before
 * the cookie headers are added. On success or I/O failure it writes PrimeraHora.hasInternet, not a
 * field of this class. It leaves lastStatusCode and lastRequestedUrl untouched.
 */
package com.ixdavio.android.services

import android.content.Context

import com.ixdavio.android.R
import com.ixdavio.android.models.HoroscopeResponseModel
import com.ralsabex.nativecore.Api

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

class PrimeraHoraArcio {
    companion object {
        const val CACHE_SIZE = 1024L * 1024L * 15L
        @JvmField
        var hasInternet: Boolean = true
        const val TAG = "PrimeraHoraArcio"
    }

    fun api(context: Context): Methods {
        val authCookie = context.getString(R.string.ph_api_cookie)

        val builder = OkHttpClient()
            .newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .cache(Api.cache(context, CACHE_SIZE))
            .addInterceptor(ConnectivityInterceptor())

        // Same rule as in PrimeraHora: an empty cookie resource means no Cookie or User-Agent
        // header is added.
        if (authCookie.isNotEmpty()) {
            builder.addInterceptor(AuthInterceptor(authCookie))
        }

        val client = builder.build()

        return Retrofit
            .Builder()
            .baseUrl(context.getString(R.string.ph_arcio_baseurl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Methods::class.java)
    }

    class ConnectivityInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request     = chain.request()
            // A thrown IOException marks the app offline through PrimeraHora and is rethrown, so
            // the caller's onFailure still runs.
            try {
                val response = chain.proceed(request)
                PrimeraHora.hasInternet = true
                return response

            } catch (e: IOException) {
                e.printStackTrace()
                PrimeraHora.hasInternet = false
                throw e

            }
        }
    }

    class AuthInterceptor(private val authCookie: String) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val newRequest = chain.request().newBuilder()
                .addHeader("Cookie", authCookie)
                .addHeader("User-Agent", "primera-hora-android")
                .build()

            return chain.proceed(newRequest)
        }
    }

    interface Methods {
        /**
         * The output type is fixed in the relative path, so the method takes no parameters and
         * always requests the same resource.
         */
        @GET("horoscopo/?outputType=horoscope")
        fun horoscope() : Call<HoroscopeResponseModel>
    }
}
