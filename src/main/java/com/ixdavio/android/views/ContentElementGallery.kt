/*
 * Shows a photo gallery teaser: a square image, a circular icon in the section color and a photo
 * count label. The layout is inflated and added once in init. Each update parses the JSON with
 * Gson and rebinds those three parts. It also sets a click that opens PhotoGallery with the
 * gallery id.
 */
package com.ixdavio.android.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.ArticleImageAssetModel
import com.google.gson.Gson
import com.ixdavio.android.R
import com.ixdavio.android.activities.PhotoGallery
import com.ixdavio.android.models.PHSectionModel
import com.ixdavio.android.utils.SizeHelper

class ContentElementGallery(context: Context)
    : ContentElementView(context) {

    data class Model(
        val id: String,
        val primarySection: PHSectionModel?,
        val responsiveImages: HashMap<String, ArticleImageAssetModel>,
        val contentElements: List<Any>)

    private val view = LayoutInflater.from(context).inflate(R.layout.item_news_gallery, this, false)
    val image = view.findViewById<SimpleDraweeView>(R.id.image)
    val label = view.findViewById<TextView>(R.id.label)
    val iconContainer = view.findViewById<View>(R.id.icon_container)
    val imageContainer = view.findViewById<View>(R.id.image_container)

    init{

        label.typeface = Typefaces.get(context, "Rude-Medium.otf")
        addView(view)

        // Pull the content out by 6dp on every side
        val padding = (context.resources.displayMetrics.density*6).toInt()
        setPadding(paddingLeft-padding, paddingTop-padding, paddingRight-padding, paddingBottom-padding)
    }

    override fun update(json: String) {
        // Gson fills fields reflectively, so missing keys can leave these non-null typed fields
        // null at runtime, hence the safe calls below.
        val model = Gson().fromJson(json, Model::class.java)
        model.responsiveImages?.get("standardTeaser")?.let{
            image.setImageURI(it.srcForCurrentScreen(context, 0.8f))
            SizeHelper(imageContainer).resize_square()
        } ?: run{
            // Without a teaser image any previous image is cleared; the cast selects the String
            // overload of setImageURI.
            image.setImageURI(null as String?)
        }

        val color = model.primarySection
                ?.color(context)
                ?: PHSectionModel().color(context)
        val density = context.resources.displayMetrics.density.toInt()
            iconContainer.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
                // Density is truncated to an int first, e.g. 2.625 becomes 2, giving a 4px white
                // ring.
                setStroke(2*density, Color.WHITE)
            }

        val count = model?.contentElements?.size ?: 0
        // A count of 1 reads "1 FOTO", while 0 or 5 read "0 FOTOS" and "5 FOTOS".
        val word = if (count == 1) "FOTO" else "FOTOS"
        label.setText("$count $word")

        setOnClickListener{
            it.context.startActivity(Intent(it.context, PhotoGallery::class.java).apply {
                putExtra("gallery_id", model.id)
            })
        }
    }
}
