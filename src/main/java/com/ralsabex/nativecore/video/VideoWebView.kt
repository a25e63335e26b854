/*
 * Embeds video in a WebView. loadVideo and loadLiveStream read an HTML template from raw
 * resources, fill its placeholders with String.format, load it against baseurl, then post resize,
 * which sets the view's height from aspectRatio. Attributes come from XML in the constructor, and
 * tabcolor styles the custom tab that openUrl sends page navigations to. setFragmentManager
 * installs the client that moves full-screen video into a VideoDialog. videoId and embedCode
 * remember the last load for refresh, and errorListener hears both page errors and template read
 * failures.
 */
package com.ralsabex.nativecore.video

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentManager
import com.ralsabex.nativecore.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

open class VideoWebView : WebView {

    companion object {
        const val DIALOG_TAG = "VideoWebViewDialog"
    }

    // attributes
    var publisher = ""
    var nativeApp = ""
    var baseurl = ""
    var versionNamePrefix = ""
    var tabcolor = Color.WHITE
    var restoreOriginalOrientation = false

    var adtag = ""
    var adtagOverlay = ""
    /**
     * Parsed by resize as whole-number width:height; also passed to the video template as text.
     */
    var aspectRatio = "16:9"

    @JvmField
    val js: VideoWebViewJS = VideoWebViewJS(this@VideoWebView)
    var errorListener: Runnable? = null
    var videoId = 0
    var embedCode: String? = null
    var audioAutoPlay = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val a = this.context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.VideoWebView,
                0, 0)

        try {
            a.getString(R.styleable.VideoWebView_publisher)?.let { publisher = it }
            a.getString(R.styleable.VideoWebView_nativeApp)?.let { nativeApp = it }
            a.getString(R.styleable.VideoWebView_baseurl)?.let { baseurl = it }
            a.getString(R.styleable.VideoWebView_versionNamePrefix)?.let { versionNamePrefix = it }
            tabcolor = a.getColor(R.styleable.VideoWebView_tabcolor, tabcolor)
            // Defaults to true, also for the code-only constructors where attrs is null, unlike
            // the field's initial false.
            restoreOriginalOrientation = a.getBoolean(R.styleable.VideoWebView_restoreOriginalOrientation, true)
        } finally {
            a.recycle()
        }

        setBackgroundColor(Color.BLACK)

        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                errorListener?.run()
            }

            // Returning true stops the WebView from loading the URL itself, so navigations the
            // page starts open outside it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(view.context, url)
                return true
            }
        }

        // Static setting for every WebView in the process: debugging only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        // For audio
        this@VideoWebView.settings.mediaPlaybackRequiresUserGesture = false
        this@VideoWebView.settings.domStorageEnabled = true
    }

    /**
     * Must be set by the host so that full-screen video is shown in a dialog.
     */
    fun setFragmentManager(fm: FragmentManager) {
        webChromeClient = VideoWebChromeClient(fm).apply {
            // Copied once here, so changing restoreOriginalOrientation after this call does not
            // reach the client.
            restoreOriginalOrientation = this@VideoWebView.restoreOriginalOrientation
            onHideCallback = { js.refreshIframes() }
        }
    }

    fun openUrl(context: Context, url: String) {
        try {
            CustomTabsIntent.Builder().let { builder ->
                builder.setToolbarColor(tabcolor)
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(context, Uri.parse(url))
            }
        } catch (e: Exception) {
            // Reached when the custom tab cannot launch, for instance with no browser to handle
            // it; a plain chooser is tried instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val chooser = Intent.createChooser(intent, null)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // both intents get it when given the application context.
            if (context == context.applicationContext) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(chooser)
        }
    }

    fun resize() {
        // Until layout gives the view at least 10 pixels each way, it retries every 500 ms.
        if (width < 10 || height < 10) {
            postDelayed({ resize() }, 500)
            return
        }

        try {
            val criteria = aspectRatio.split(":").map {
                Integer.parseInt(it)
            }

            // Example: "16:9:1" splits into three numbers and is rejected here; "16x9" fails
            // earlier in parseInt with NumberFormatException.
            if (criteria.size != 2) throw IllegalArgumentException("malformed aspectRatio")

            // Example: 16:9 at width 1080 gives 9 * 1080 / 16 = 607, as integer division drops the
            // .5.
            val newHeight = criteria[1] * width / criteria[0]

            layoutParams.height = newHeight
            requestLayout()

            parent?.let {
                it.requestLayout()
            }

        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    fun refresh() {
        // videoId wins over embedCode, and a video is reloaded without autoplay.
        if (videoId > 0) loadVideo(videoId, false) else if (embedCode != null) loadLiveStream(embedCode!!)
    }

    fun enableAudioAutoPlay() {
        audioAutoPlay = true
    }

    fun loadVideo(id: Int, autoplay: Boolean) {
        videoId = id

        resumeTimers()
        try {
            // Arguments fill the template's placeholders in this order, so the template must match
            // it. Autoplay is forced false when audioAutoPlay is on, which goes in as its own
            // value.
            val data = String.format(getHtmlTmpl(R.raw.mvp_video_player), id, versionName, false, if (audioAutoPlay) false else autoplay, adtag, adtagOverlay, audioAutoPlay, aspectRatio)

            loadDataWithBaseURL(baseurl, data, "text/html", "utf-8", null)
        } catch (e: IOException) {
            e.printStackTrace()
            errorListener?.run()
        }

        // Queued to run after this call returns; resize reschedules itself if the view is still
        // unmeasured.
        post { resize() }
    }

    fun loadLiveStream(embedCode: String) {
        this.embedCode = embedCode


        try {
            val data = String.format(getHtmlTmpl(R.raw.livestream_template), embedCode)
            // Unlike loadVideo, baseurl is also the history URL here, and timers are not resumed.
            loadDataWithBaseURL(baseurl, data, "text/html", "utf-8", baseurl)
        } catch (e: IOException) {
            e.printStackTrace()
            errorListener?.run()
        }

        post { resize() }
    }

    val versionName: String
        get() {
            try {
                return versionNamePrefix + context.packageManager
                        .getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }

    fun setOnErrorListener(errorListener: Runnable) {
        this.errorListener = errorListener
    }

    @Throws(IOException::class)
    fun getHtmlTmpl(resId: Int): String {
        val inputStream = context.resources.openRawResource(resId)
        val `in` = BufferedReader(InputStreamReader(inputStream))
        val out = StringBuilder()

        try {
            // Each line gets a trailing newline, so the text ends with one even if the resource
            // does not; a read error ends the loop and returns what was read so far.
            var line = `in`.readLine()
            while (line != null) {
                out.append(line)
                out.append("\n")
                line = `in`.readLine()
            }
        } catch (e: IOException) {
            `in`.close()
        }

        `in`.close()
        return out.toString()
    }
}
