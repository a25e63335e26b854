/*
 * Binds one custom-format native ad into a list row. The constructor looks up the image and text
 * views and sets their typefaces. bind then fills the header and the advertiser line from the ad's
 * named text assets, shows the main image, sends row taps to the ad's click and records an
 * impression.
 */
package com.ixdavio.android.utils

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.Typefaces
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.ixdavio.android.R
import com.ixdavio.android.views.TeaserPic

class AdBrandshareNative(v: View) : RecyclerView.ViewHolder(v) {

    val main: TeaserPic = v.findViewById(R.id.bs_main)
    val header: TextView = v.findViewById(R.id.bs_header)
    val disclaimer: TextView = v.findViewById(R.id.bs_disclaimer)
    val disclaimerLabel: String = v.context.getString(R.string.brandstudio_by_label)

    init {
        header.typeface = Typefaces.get(v.context, "RudeSlab-Bold.otf")
        disclaimer.typeface = Typefaces.get(v.context, "Rude-Book.otf")
    }

    /**
     * Shows the view only for non-empty text. Null or empty text hides it with GONE, so it takes
     * no space in the layout.
     */
    private fun bindText(view: TextView, text: CharSequence?) {
        if (text != null && text.isNotEmpty()) {
            view.text = text
            view.visibility = View.VISIBLE
        }
        else {
            view.visibility = View.GONE
        }
    }

    fun bind(ad: NativeCustomFormatAd) {

        bindText(header, ad.getText("Header"))

        val advertiser = ad.getText("Advertiser")
        if (advertiser == null || advertiser.isEmpty()) {
            disclaimer.visibility = View.GONE
        }
        else {
            // Prefixes the advertiser with the label: label L and advertiser X show "L X".
            bindText(disclaimer, "$disclaimerLabel $advertiser")
        }

        val mainImage = ad.getImage("MainImgFile")
        main.img(mainImage?.uri.toString(), ContextCompat.getColor(main.context, R.color.section_black), 0)
        itemView.setOnClickListener {
            ad.performClick("MainImgFile")
        }

        ad.recordImpression()
    }

}
