/*
 * Builds a Retrofit client for a video REST API and declares its endpoints. Each call to api
 * creates a fresh OkHttpClient with 60-second timeouts, a response cache from Api.cache, and an
 * interceptor that appends the API key from string resources to every request URL. It then binds
 * the Methods interface to BASE_URL with Gson decoding. Callers get back Call objects and decide
 * themselves whether to execute or enqueue them.
 */
package com.ralsabex.nativecore

import android.content.Context

import com.ralsabex.nativecore.models.mvp.LiveModel
import com.ralsabex.nativecore.models.mvp.MvpCategoryModel
import com.ralsabex.nativecore.models.mvp.MvpListModel
import com.ralsabex.nativecore.models.mvp.VideoModel

import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

class Mvp {

    companion object {
        const val TAG = "Mvp"

        /**
         * Size passed to Api.cache when each client's response cache is created.
         */
        const val CACHE_SIZE = 15728640L

        @JvmField
        val BASE_URL = Api.baseUrl("mvp_baseurl", "https://gfrvideo-api.global.ssl.fastly.net/v1/")

    }

    fun api(context: Context): Methods {

        // Only the application context reaches the string lookup and Api.cache, so the client
        // built here does not reference the caller's own context.
        context.applicationContext.also { ctx ->

            var apiKey = ctx.getString(R.string.mvp_api)

            var client: OkHttpClient = OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cache(Api.cache(ctx, CACHE_SIZE))
                .addInterceptor(AuthInterceptor(apiKey)).build()

            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Methods::class.java)
        }
    }


    /**
     * Registered with addInterceptor, so it runs before OkHttp's cache and network layers see the
     * request. Cached responses are therefore keyed on URLs that already include api_key.
     */
    class AuthInterceptor(val apiKey: String) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {

            var origin: Request = chain.request()

            var url: HttpUrl =
                origin.url.newBuilder().addQueryParameter("api_key", apiKey).build()

            var request: Request = origin.newBuilder().url(url).build()

            return chain.proceed(request)

        }
    }

    /**
     * Paths here have no leading slash, so Retrofit resolves them under the path of BASE_URL. A
     * List query parameter such as exclude_categories becomes one repeated parameter per element,
     * and an empty list adds none.
     */
    interface Methods {

        /// Video

        @GET("videos/find_by_publisher/{publisher}/")
        fun videos(
            @Path("publisher") publisher: String,
            @Query("limit") limit: Int,
            @Query("objects") objects: String,
            @Query("exclude_categories") exclude_categories: List<Int>
        ): Call<MvpListModel<VideoModel>>

        /**
         * Path values are URL-encoded into the template; for example, id 42 requests videos/42/
         * under the base URL.
         */
        @GET("videos/{id}/")
        fun video(
            @Path("id") id: Int,
            @Query("objects") objects: String
        ): Call<VideoModel>

        /// category
        @GET("videos/find_by_publisher/{publisher}/{category}/?objects=categories")
        fun categoryVideos(
            @Path("publisher") publisher: String,
            @Path("category") category: String,
            @Query("limit") limit: Int
        ): Call<MvpListModel<VideoModel>>


        /**
         * Like categoryVideos with its fixed objects=categories, this template already carries a
         * query (group=true), and Retrofit appends limit, objects and exclude_categories after it.
         * The body is decoded as a map from string keys to separate video lists.
         */
        @GET("videos/find_by_publisher/{publisher}/?group=true")
        fun groupedVideos(
            @Path("publisher") publisher: String,
            @Query("limit") limit: Int,
            @Query("objects") objects: String,
            @Query("exclude_categories") exclude_categories: List<Int>
        ): Call<HashMap<String, MvpListModel<VideoModel>>>

        /// Category

        @GET("categories/find_by_publisher/{publisher}/")
        fun categories(
            @Path("publisher") publisher: String
        ): Call<ArrayList<MvpCategoryModel>>

        @GET("categories/{id}/")
        fun category(
            @Path("id") id: Int
        ): Call<MvpCategoryModel>


        /// Live

        @GET("live_events/find_by_publisher/{publisher}/")
        fun liveList(
            @Path("publisher") publisher: String
        ): Call<MvpListModel<LiveModel>>


        @GET("live_events/{id}/")
        fun live(
            @Path("id") id: Int
        ): Call<LiveModel>

        /// Popular

        @GET("analytics/find_by_publisher/{publisher}/")
        fun popular(
            @Path("publisher") publisher: String,
            @Query("limit") limit: Int
        ): Call<MvpListModel<VideoModel>>

    }
}
