/*
 * Builds Retrofit clients for a content API whose GET endpoints each take one JSON string as the
 * "query" parameter. confFromMap turns a key/value map into that JSON and always adds the website
 * key. api() then assembles an OkHttp client with 60-second timeouts, a shared disk cache, an
 * optional cookie interceptor and a connectivity interceptor. The connectivity interceptor records
 * the last URL, status code and reachability in companion fields that any class can read. Callers
 * build the config string, get a Call from Methods and enqueue it with their own callback.
 */
package com.ixdavio.android.services

import android.content.Context

import com.ixdavio.android.R
import com.ixdavio.android.models.ArticlesResponseModel
import com.ixdavio.android.models.ContentDiscoverModel
import com.ixdavio.android.models.HomeResponseModel
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.models.PHArticleResponseModel
import com.ixdavio.android.models.PaginatedArticles
import com.ixdavio.android.models.PaginatedArticlesWithAuthor
import com.ixdavio.android.models.PhotogalleryDetailModel
import com.ixdavio.android.models.TagsResponseModel
import com.ralsabex.nativecore.Api

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class PrimeraHora {
    companion object {
        @JvmStatic
        fun confFromMap(map: Map<String, String>) : String {
            val json = JSONObject()
            map.forEach { (key, value) ->
                json.put(key, value)
            }

            // This is written after the map entries, so a "website" key in the map is replaced.
            // For example, {"tag" to "futbol"} becomes {"tag":"futbol","website":"primera-hora"}.
            json.put("website", "primera-hora")

            return json.toString()
        }

        /**
         * Globalized information about the last request done to the server
         */
        @JvmField
        var lastStatusCode: Int = 0
        /**
         * Written both by this class's ConnectivityInterceptor and by the one in PrimeraHoraArcio,
         * so it reflects whichever request of either client finished last.
         */
        @JvmField
        var hasInternet: Boolean = true
        /**
         * Set before the request is sent, so it also holds the URL of a request that failed with
         * no response.
         */
        @JvmField
        var lastRequestedUrl: String = ""
        /**
         * 1024 × 1024 × 15 = 15,728,640 bytes (15 MiB) passed to Api.cache as the cache size.
         */
        const val CACHE_SIZE  = 1024L * 1024L * 15L
        const val TAG         = "PrimeraHora"
    }

    /**
     * Builds a new client and Retrofit instance on every call; all instances share the one cache of
     * the app cache directory.
     */
    fun api(context: Context): Methods {
        // An empty string resource turns off the cookie and User-Agent headers entirely, because
        // the interceptor is then never added.
        val authCookie = context.getString(R.string.ph_api_cookie)

        val builder = OkHttpClient()
            .newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .cache(Api.cache(context, CACHE_SIZE))

        if (authCookie.isNotEmpty()) {
            builder.addInterceptor(AuthInterceptor(authCookie))
        }

        // Application interceptors run in the order they are added, so the auth interceptor adds
        // its headers first and then hands the request to this one, which calls the network.
        builder.addInterceptor(ConnectivityInterceptor())

        val client = builder.build()

        // The base URL comes from a string resource, so the endpoint paths in Methods are resolved
        // against it.
        return Retrofit
            .Builder()
            .baseUrl(context.getString(R.string.ph_api_baseurl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Methods::class.java)
    }

    class ConnectivityInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request     = chain.request()

            lastRequestedUrl = request.url.toString()

            try {
                // proceed returns normally for any HTTP status, including 4xx and 5xx, so
                // lastStatusCode can hold an error code while hasInternet is true.
                val response = chain.proceed(request)
                hasInternet = true
                lastStatusCode = response.code
                return response

            } catch (e: IOException) {
                // On any I/O failure, marks the app offline and reports no status code, so the
                // error dialog tells of no connection. The exception is rethrown so Retrofit still
                // delivers onFailure.
                e.printStackTrace()
                hasInternet     = false
                lastStatusCode  = 0
                throw e

            }
        }
    }

    /**
     * addHeader appends rather than replaces, so a request that already carries a Cookie or
     * User-Agent header ends up with two values.
     */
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

    /**
     * Each call returns an unexecuted Call; the caller chooses enqueue or execute. Retrofit
     * URL-encodes the JSON config as the "query" value.
     */
    interface Methods {
        @GET("content/fetch/mobile-apps-ph-home-v3")
        fun home(@Query("query") config: String) : Call<HomeResponseModel>

        @GET("content/fetch/latest-content-v2")
        fun latest(@Query("query") config: String) : Call<PaginatedArticles>

        @GET("content/fetch/latest-articles-section-v1")
        fun section(@Query("query") config: String) : Call<PaginatedArticles>

        @GET("content/fetch/latest-articles-tag-v1")
        fun tags(@Query("query") config: String) : Call<TagsResponseModel>

        @GET("content/fetch/latest-articles-author-v1")
        fun author(@Query("query") config: String) : Call<PaginatedArticlesWithAuthor>

        @GET("content/fetch/article-detail-v1")
        fun article(@Query("query") config: String) : Call<PHArticleResponseModel>

        @GET("content/fetch/latest-galleries-v1")
        fun galleries(@Query("query") config: String) : Call<PaginatedArticles>

        @GET("content/fetch/latest-galleries-section-v1")
        fun galleriesBySection(@Query("query") config: String) : Call<PaginatedArticles>
        
        @GET("content/fetch/mobile-apps-ph-gallery-detail-v1")
        fun gallery(@Query("query") config: String) : Call<PhotogalleryDetailModel>

        @GET("content/fetch/article-related-content-v2")
        fun related(@Query("query") config: String) : Call<ArticlesResponseModel>

        @GET("content/fetch/mobile-apps-ph-content-discover-v1")
        fun discover(@Query("query") config: String) : Call<ContentDiscoverModel>

        /**
         * The only endpoint with no config, so no website key is sent with it.
         */
        @GET("content/fetch/mobile-apps-ph-alerts-v1")
        fun alerts() : Call<List<NewsModel>>
    }
}
