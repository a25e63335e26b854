/*
 * Binds the partner variant of a custom-format native ad: a logo and a main image loaded from
 * asset URIs, a header, and a legal message rendered as HTML. bind fills each view from the ad's
 * named assets and hides any view whose asset is missing. It then sends row taps to the ad's
 * main-image click and records an impression.
 */
package com.ixdavio.android.utils

import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.ixdavio.android.R

class AdBrandsharePartner(v: View) : RecyclerView.ViewHolder(v) {

    val logo: SimpleDraweeView = v.findViewById(R.id.bs_logo)
    val main: SimpleDraweeView = v.findViewById(R.id.bs_main)
    val header: TextView = v.findViewById(R.id.bs_header)
    val disclaimer: TextView = v.findViewById(R.id.bs_disclaimer)

    init {
        header.typeface = Typefaces.get(v.context, "Asap-SemiBold.ttf")
        disclaimer.typeface = Typefaces.get(v.context, "Asap-Regular.ttf")
    }

    /**
     * Loads the image from its URI. A null URI hides the view, so no empty placeholder keeps its
     * space.
     */
    private fun bindImage(view: SimpleDraweeView, src: Uri?) {
        if (src != null) {
            view.setImageURI(src)
            view.visibility = View.VISIBLE
        }
        else {
            view.visibility = View.GONE
        }
    }

    /**
     * Unlike the header, an empty legal message still shows the view; only null hides it. The text
     * is parsed as HTML, so markup in the asset renders as styled text.
     */
    private fun bindAdvertiser(legalMessage: CharSequence?) {
        if (legalMessage != null) {
            disclaimer.text = Html.fromHtml(legalMessage.toString())
            disclaimer.visibility = View.VISIBLE
        }
        else {
            disclaimer.visibility = View.GONE
        }
    }

    fun bind(ad: NativeCustomFormatAd) {

        val header = ad.getText("Header")
        if (header != null && header.isNotEmpty()) {
            this.header.text = header
            this.header.visibility = View.VISIBLE
        }
        else {
            this.header.visibility = View.GONE
        }

        bindAdvertiser(ad.getText("LegalMsg"))
        bindImage(logo, ad.getImage("LogoImgFile")?.uri)
        bindImage(main, ad.getImage("MainImgFile")?.uri)

        itemView.setOnClickListener {
            ad.performClick("MainImgFile")
        }

        ad.recordImpression()
    }

}
