package com.ixdavio.android.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.ixdavio.android.PrimeraHoraApp

/**
 * Embedded HTML (raw_html, oembed_response, the html main asset and html home rows) shown in a
 * WebView. Links tapped inside it open through the app.
 */
class ContentElementHtml @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ContentElementView(context, attrs) {

    data class Model(val content: String)

    val webView = WebView(context)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                PrimeraHoraApp.openUrl(view.context, Uri.parse(url))
                return true
            }
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun update(json: String) {
        val model = Gson().fromJson(json, Model::class.java)
        webView.loadDataWithBaseURL(null, model.content, "text/html", "UTF-8", null)
    }
}
