/*
 * Shares text through the system chooser, first swapping a link inside the text for a shortened
 * one unless shortening is turned off. A caller gets an instance from with, may call
 * disableShortLink, then calls share. share either sends at once, reuses a short link from a
 * static map shared by all instances, or asks one of two shortening services picked by the static
 * usingEndi flag. Each service call is asynchronous and, on success or failure, ends by sharing
 * the text and then running the optional callback. The static token is sent to the Bitly service
 * as its access token.
 */
package com.ralsabex.nativecore;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class Share {
    private static final String TAG = "Share";

    private Context context;

    private String url,text;
    private boolean shortLinkDisabled = false;

    public static String token = "";
    public static boolean usingEndi = false;//use endi instead of bitly?

    /**
     * Maps a long url to its short form; being static, it is shared by every instance and kept for
     * the life of the process.
     */
    private static HashMap<String,String> shortCache = new HashMap<>();

    private Share(Context context, String url, String text) {
        this.context = context;
        this.url = url;
        this.text = text;
    }//end method

    /**
     * Returns null rather than throwing when the context is null or url or text is null or empty,
     * so callers must check the result.
     */
    public static Share with(Context context, String url, String text) {
        if ((context == null)
                || (url == null || url.isEmpty())
                || (text == null || text.isEmpty())
        ) {//invalid parameters
            Log.e(TAG, "with(): invalid params");

            return null;//invalid
        }//end if

        return new Share(context, url, text);
    }//end method

    /**
     * Returns this so it can be chained before share.
     */
    public Share disableShortLink() {
        shortLinkDisabled = true;

        return this;
    }//end method

    public void share() {
        share(null);
    }//end method

    /**
     * On every path the callback runs only after the chooser has been started; on the network
     * paths that happens later, inside the response callback.
     */
    public void share(Runnable shared) {
        if (shortLinkDisabled) {//short link disabled?
            doShare();//share actual

            if (shared != null) {
                shared.run();
            }//end if

        } else if (!shortCache.containsKey(url)) {//not in cache?

            // On a cache miss, both services put the short link into the cache on success, so
            // later shares of the same url skip the network.
            if (usingEndi) {
                callBitlyEndi(url, shared);
            } else {
                callBitly(url, shared);
            }//end if

        } else {//is in cache

            text = text.replace(url, shortCache.get(url));//replace links

            doShare();//share

            if (shared != null) {
                shared.run();
            }//end if
        }//end if

    }//end method

    private void callBitly(final String url, final Runnable shared) {
        // Built without a context, so this client gets no response cache.
        Bitly bitly = Api.forBaseUrl(Bitly.BASE_URL).create(Bitly.class);

        final Runnable runnable = () -> {
            doShare();

            if (shared != null) {
                shared.run();
            }//end if
        };//end runnable

        // Api.callback passes a null body on HTTP errors and network failures, which falls to the
        // else branch, so the full text is still shared.
        bitly.shortUrl(token, url).enqueue(Api.callback((shortened, code) -> {
            // A successful HTTP reply is not enough: the body's own status_code must be 200 and
            // data.url must be non-empty.
            if (shortened != null && shortened.status_code == 200
                    && shortened.data != null && shortened.data.url != null && !shortened.data.url.isEmpty()
            ) {
                Log.d(TAG, String.format("shortUrl: %s", shortened.data.url));

                shortCache.put(url, shortened.data.url);//add to cache

                text = text.replace(url, shortened.data.url);//replace links

                runnable.run();//custom callback

            } else {//error on API
                Log.e(TAG, String.format("Error on shortUrl: %s", new Gson().toJson(shortened)));

                runnable.run();//custom callback
            }//end if

        }));//end callback
    }//end method

    private void callBitlyEndi(final String url, final Runnable shared) {
        // The custom converter reads the response body as raw text, so the service's plain-text
        // reply becomes the String result.
        EndiBitly bitly = Api.forBaseUrl(null, EndiBitly.BASE_URL, new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return ResponseBody::string;//custom String conversion
            }//end method

            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                return null;
            }
        }, false).create(EndiBitly.class);

        bitly.shortUrl(url).enqueue(Api.callback((shortUrl, code) -> {
            // A reply counts as a short link only if it starts with "http", so any other text is
            // treated as an error and the full link is shared.
            if (shortUrl != null && !shortUrl.isEmpty() && shortUrl.startsWith("http")) {
                Log.d(TAG, String.format("shortUrl: %s", shortUrl));

                shortCache.put(url, shortUrl);//add to cache

                text = text.replace(url, shortUrl);//replace links

                doShare();//share actual

                if (shared != null) {
                    shared.run();
                }//end if

            } else {//error on API
                Log.e(TAG, String.format("Error on shortUrl: %s", shortUrl));

                doShare();//share actual

                if (shared != null) {
                    shared.run();
                }//end if

            }//end if

        }));//end callback
    }//end method

    private void doShare() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // FLAG_ACTIVITY_NEW_TASK on both intents lets startActivity work from a non-activity
        // context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooser = Intent.createChooser(intent, null);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(chooser);
    }//end method

    /**
     * BASE_URL is fixed when the interface is first initialized, so a urls.xml override applies
     * only if Api.appContext is set before then.
     */
    public interface Bitly {

        //api url
        public static final String BASE_URL = Api.baseUrl("bitly_baseurl", "https://api-ssl.bitly.com/");

        @GET("/v3/shorten")
        Call<BitlyResponse> shortUrl(@Query("access_token") String accessToken, @Query("longUrl") String url);

    }//end interface

    public interface EndiBitly {

        //api url
        public static final String BASE_URL = Api.baseUrl("linkshort_baseurl", "https://api.linkshort.example/");

        @GET("endurl/")
        Call<String> shortUrl(@Query("url") String url);

    }//end interface

    /**
     * Holds the JSON fields Gson fills from the shorten reply; only status_code and data.url are
     * read here.
     */
    public static class BitlyResponse {
        public Data data;
        public int status_code;
        public String status_txt;

        public static class Data {
            public String url,hash,global_hash;
            public int new_hash;
            public String long_url;
        }//end class

    }//end class
}//end class
