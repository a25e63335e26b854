package com.ralsabex.nativecore;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a fresh Retrofit and OkHttpClient on every call; only the response cache is shared between
 * the instances it returns.
 */
public class Api {
    /**
     * Interceptors are read only at build time, so an entry added here affects clients built
     * afterwards, in list order, after the logging interceptor.
     */
    public static ArrayList<Interceptor> globalInterceptors = new ArrayList<>();

    /**
     * The application, set when it starts, so that base URL settings can be read where no context
     * is passed.
     */
    public static Context appContext;

    /**
     * The one response cache of the app cache directory, which OkHttp lets only one Cache use at a
     * time: made by the first client built with a context, with that client's size, and shared.
     */
    private static Cache cache;

    public static synchronized Cache cache(Context context, long maxSize) {
        if (cache == null) cache = new Cache(context.getApplicationContext().getCacheDir(), maxSize);
        return cache;
    }//end method

    /**
     * A base URL setting: the string resource of that name (res/values/urls.xml), or the given
     * default when the app has no such resource, it is empty, or the application has not started.
     */
    public static String baseUrl(String name, String fallback) {
        if (appContext == null) return fallback;
        int id = appContext.getResources().getIdentifier(name, "string", appContext.getPackageName());
        String url = id == 0 ? "" : appContext.getString(id);
        return url.isEmpty() ? fallback : url;
    }//end method

    //
    // - HELPER
    //

    public static Retrofit forBaseUrl(String baseUrl) {
        return forBaseUrl(null, baseUrl, GsonConverterFactory.create(), false);
    }//end method

    public static Retrofit forBaseUrl(Context context, String baseUrl) {
        return forBaseUrl(context, baseUrl, GsonConverterFactory.create(), false);
    }//end method

    /**
     * With a null context the client has no response cache. Timeouts are fixed at 5 s to connect
     * and 10 s per read.
     */
    public static Retrofit forBaseUrl(Context context, String baseUrl, Converter.Factory converter, boolean interceptorEnabled) {

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(converter);

        //
        // - CACHE
        //

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS);

        if (context != null) {
            // 10 * 1024 * 1024 = 10 MiB disk cache inside the app cache directory.
            httpClientBuilder.cache(cache(context, 10 * 1024 * 1024));
        }

        //
        // - LOGGING
        //

        if (interceptorEnabled) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }//end if

        //
        // - CUSTOM INTERCEPTORS
        //

        if (globalInterceptors != null && globalInterceptors.size() > 0) {
            for (Interceptor globalInterceptor : globalInterceptors) {
                httpClientBuilder.addInterceptor(globalInterceptor);
            }//end for
        }//end if

        //
        // - FINISHING
        //

        retrofitBuilder.client(httpClientBuilder.build());

        return retrofitBuilder.build();
    }//end method

    /**
     * The listener is called exactly once per request. The body is null on every path except a
     * successful response.
     */
    public static <T> Callback<T> callback(final Listener<T> listener) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (!response.isSuccessful()) {
                    // A non-2xx reply passes no body but keeps the real HTTP code.
                    listener.callback(null, response.code());
                    return;
                }//end if

                listener.callback(response.body(), response.code());
            }//end method

            @Override
            public void onFailure(Call<T> call, Throwable error) {
                // A failure with no response gets 520, and an IOException (timeout, lost
                // connection) gets 408. Listeners can then tell network trouble from other errors
                // by code alone.
                int code = 520;//unknown

                if (error != null) {
                    error.printStackTrace();

                    if (error instanceof IOException) {
                        code = 408;
                    }//end if
                }//end if

                listener.callback(null, code);
            }//end method
        };
    }//end method

    //
    // - INNER
    //

    public interface Listener<T> {
        void callback(T response, int code);
    }//end interface
}//end class
