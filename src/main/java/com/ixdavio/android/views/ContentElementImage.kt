/*
 * Shows one article image with an optional caption. The row layout is inflated once and added in
 * init; each update parses the JSON model, loads the chosen URL, resizes the image to 16:9, shows
 * or hides the caption and sets the tap that opens the zoom screen. Because every update sets all
 * of these, the view can be filled again with another element's JSON.
 */
package com.ixdavio.android.views

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.ArticleImageAssetModel
import com.google.gson.Gson
import com.ixdavio.android.PhotoZoom
import com.ixdavio.android.R
import com.ixdavio.android.utils.SizeHelper

class ContentElementImage(context: Context)
    : ContentElementView(context) {

    data class Model(val url: String?, val caption: String?, val responsiveImage: ArticleImageAssetModel?)

    /**
     * Inflated without attaching, then added once in init.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.item_news_image, this, false)
    val image = view.findViewById<SimpleDraweeView>(R.id.image)
    val caption = view.findViewById<TextView>(R.id.caption)

    init {
        caption.typeface = Typefaces.get(context, "Rude-Light.otf")
        addView(view)
    }

    override fun update(json: String) {
        val model = Gson().fromJson(json, Model::class.java)
        // The rendition for the screen width wins over the plain url.
        val url = model.responsiveImage?.srcForCurrentScreen(context, 0.8f) ?: model.url ?: ""
        image.setImageURI(url)
        // The size is set again on each update, after the new URL is loaded.
        SizeHelper(image).resize_16_9()

        if (model.caption.isNullOrEmpty()) {
            caption.visibility = View.GONE
        } else {
            caption.text = model.caption
            caption.visibility = View.VISIBLE
        }

        // A tap opens the picture zoomed, with its caption when there is one.
        image.setOnClickListener {
            // The zoom screen gets the same URL that was loaded here, so it shows the same
            // rendition.
            it.context.startActivity(Intent(it.context, PhotoZoom::class.java).apply {
                putExtra(PhotoZoom.EXTRA_IMAGE_URL, url)
                if (!model.caption.isNullOrEmpty()) putExtra(PhotoZoom.EXTRA_CAPTION, model.caption)
            })
        }
    }
}
