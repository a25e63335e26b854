/*
 * Shows a section teaser picture loaded through Fresco, over a background strip sized by the
 * parent holder, with an optional round type badge and an optional text label. The constructor
 * looks up the views after the holder has inflated the layout. Once the view is laid out, it sizes
 * the badge from the view's width. img sets the strip colour, loads the picture or passes on a
 * null URL, and picks the badge from the type code.
 */
package com.ixdavio.android.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R

/**
 * Section teaser that shows an image.
 */
class TeaserPic : TeaserPicHolder {
    override fun layoutId() = R.layout.teaser_pic
    val pic: SimpleDraweeView
    val picType: ImageView
    val picLabel: TextView

    companion object {
        /**
         * These are the type codes img accepts, and any other value hides the badge.
         */
        const val TYPE_NORMAL = 0
        const val TYPE_PHOTOGALLERY = 1
        const val TYPE_VIDEO = 2
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        pic = findViewById(R.id.teaser_pic)
        picType = findViewById(R.id.teaser_pic_type)
        picLabel = findViewById<TextView>(R.id.teaser_pic_label).also {
            it.typeface = Typefaces.get(context, "Rude-Light.otf")
        }

        // Posting waits until the width is known. Under 300 dp wide the badge is 32 dp, otherwise
        // 50 dp, with 30% padding: at density 2 a 500 px width is 250 dp, which gives a 64 px
        // badge and 19 px padding.
        post {
            // icon size and padding
            val metrics = context.resources.displayMetrics
            ((if (width / metrics.density < 300) 32 else 50) * metrics.density).toInt().also { size ->
                picType.layoutParams?.also {
                    it.width = size
                    it.height = size
                }
                size.times(0.3).toInt().also {
                    picType.setPadding(it, it, it, it)
                }
            }
        }
    }

    fun img(url: String?) {
        img(url, context.resources.getColor(R.color.section_default), TYPE_NORMAL)
    }

    fun img(url: String?, color: Int) {
        img(url, color, TYPE_NORMAL)
    }

    fun img(url: String?, color: Int, type: Int) {
        bgColor(color)
        url?.let {
            // Passing the old controller lets Fresco reuse it for the new URI, and animated images
            // autoplay only on API 28 and later.
            with (Fresco.newDraweeControllerBuilder().setOldController(pic.controller).setUri(Uri.parse(it))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setAutoPlayAnimations(true)
                }
                pic.controller = build()
            }
        } ?: run {
            // A null URL is passed on to setImageURI, not skipped.
            pic.setImageURI(url)
        }
        when (type) {
            // The same colour fills both the strip and the badge.
            TYPE_PHOTOGALLERY -> type(R.drawable.list_photo_small, color)
            TYPE_VIDEO -> type(R.drawable.list_video_small, color)
            else -> picType.visibility = View.GONE
        }
    }

    fun type(iconRes: Int, color: Int) {
        GradientDrawable().let {
            it.setColor(color)
            it.shape = GradientDrawable.OVAL
            // The white ring is the density cut down to whole pixels, for example 2 px at density
            // 2.75.
            it.setStroke(context.resources.displayMetrics.density.toInt(), Color.WHITE)
            picType.background = it
        }
        picType.setImageResource(iconRes)
        picType.visibility = View.VISIBLE
    }

    /**
     * Null text hides the label; any other text, even an empty one, shows it on bgColor, which is
     * transparent by default.
     */
    fun label(text: String?, bgColor: Int = Color.TRANSPARENT) {
        text?.let {
            picLabel.visibility = View.VISIBLE
            picLabel.text = it
            picLabel.setBackgroundColor(bgColor)
        } ?: run {
            picLabel.visibility = View.GONE
        }
    }

}
