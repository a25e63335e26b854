/*
 * Shows the lead asset of an article or photo gallery: a video player, an HTML block, a gallery
 * teaser or a single image with an optional caption. The constructor inflates one layout and keeps
 * its child views in fields, and each bind method picks which of them to show.
 * bind(PHArticleModel) tries video, then HTML, then gallery, then image, and stops at the first
 * one present. bindImage is the shared step: it loads the picture through Fresco, sets or hides
 * the caption, and wires a tap that opens the zoom screen. Gallery binds then replace that tap
 * with one that opens the gallery screen.
 */
package com.ixdavio.android.news

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Mvp
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ralsabex.nativecore.video.VideoWebView
import com.google.gson.Gson
import com.ixdavio.android.PhotoZoom
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.activities.PhotoGallery
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PhotogalleryDetailModel
import com.ixdavio.android.utils.SizeHelper
import com.ixdavio.android.views.ContentElementHtml

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainAssetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    val image: SimpleDraweeView
    val imageTypeIcon: ImageView
    val imageContainer: View
    val imageContainerInner: View
    val htmlView: ContentElementHtml
    val caption: TextView
    @JvmField val video: VideoWebView

    init {
        // The layout is inflated without attaching and then added at the end of init as this
        // layout's only child.
        val view = LayoutInflater.from(context).inflate(R.layout.main_asset, this, false)

        image = view.findViewById(R.id.image)
        // When the image uses a focus-crop scale, the point (0.5, 0) keeps the horizontal centre
        // and the top edge in view.
        image.getHierarchy().setActualImageFocusPoint(PointF(0.5f, 0.0f))

        imageTypeIcon = view.findViewById(R.id.image_type_icon)
        imageContainer = view.findViewById(R.id.image_container)
        imageContainerInner = view.findViewById(R.id.image_container_inner)

        htmlView = view.findViewById(R.id.html)
        htmlView.setPadding(0, 0, 0, 0)

        caption = view.findViewById(R.id.caption)
        caption.typeface = Typefaces.get(context, "Rude-Light.otf")
        caption.setTextIsSelectable(true)

        video = view.findViewById(R.id.video)
        // The player gets a fragment manager only when the context resolves to Main; otherwise it
        // is left without one.
        Main.fromContext(context)?.supportFragmentManager?.apply {
            video.setFragmentManager(this)
        }

        addView(view)
    }

    /**
     * Plays a video whose model is already loaded. A null dimensions value falls back to "16:9".
     * Live streams load by embed code and all others load by id.
     */
    fun handleVideo(video: VideoModel) {
        this.video.visibility = View.VISIBLE
        this.video.enableAudioAutoPlay()
        this.video.aspectRatio = video.dimensions ?: "16:9"

        if (video.is_live) {
            this.video.loadLiveStream(video.embed_code)
        }
        else {
            this.video.loadVideo(video.id, true)
        }
    }

    /**
     * Fetches the video model only to learn its aspect ratio. A failed request still plays the
     * video at the player's current ratio. Both callbacks return early if the activity is
     * finishing, so no player work starts on a closing screen.
     */
    fun handleVideo(videoId: Int) {
        video.visibility = View.VISIBLE
        val main = Main.fromContext(video.context)

        fun initView() {
            video.enableAudioAutoPlay()
            video.loadVideo(videoId, true)
        }

        Mvp().api(main!!).video(videoId, "").enqueue(object : Callback<VideoModel> {
            override fun onFailure(call: Call<VideoModel>, t: Throwable) {
                t.printStackTrace()
                if (main.isFinishing) return
                initView()
            }

            override fun onResponse(call: Call<VideoModel>, resp: Response<VideoModel>) {
                if (main.isFinishing) return
                video.aspectRatio = resp.body()?.dimensions ?: "16:9"
                initView()
            }
        })
    }

    /**
     * Edge-to-edge variant: it clears the inner padding and side margins and sizes the image 16:9
     * instead of square. With no image, the whole container is hidden.
     */
    fun bindFullwidth(article: PHArticleModel) {
        imageTypeIcon.visibility = View.GONE

        val image = article.image() ?: run {
            imageContainer.visibility = View.GONE
            return
        }
        imageContainerInner.setPadding(0, 0, 0, 0)
        imageContainer.visibility = View.VISIBLE
        (imageContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            leftMargin = 0
            rightMargin = 0
        }

        val url = image.srcForCurrentScreen(context, 0.8f)
        bindImage(url, image.caption ?: "", false)
        SizeHelper(this.image).resize_16_9()
    }

    fun bind(article: PHArticleModel) {
        imageTypeIcon.visibility = View.GONE
        // The check order decides which asset wins when an article carries more than one, so a
        // video hides any HTML, gallery or image.
        article.video()?.let {
            return handleVideo(it.player.videoId)
        }

        article.html()?.let {
            image.visibility = View.GONE
            htmlView.visibility = View.VISIBLE
            htmlView.update(Gson().toJson(it))
            return
        }

        article.gallery()?.let { gallery ->
            imageTypeIcon.background = imageTypeBg(article.color(context))
            imageTypeIcon.setImageResource(R.drawable.list_photo_small)
            imageTypeIcon.visibility = View.VISIBLE
            // If there is no "standardTeaser" entry, no image is loaded, but the icon and the
            // gallery tap are still set.
            val teaser = gallery.responsiveImages["standardTeaser"]

            if (teaser != null) {
                bindImage(teaser.srcForCurrentScreen(context, 0.8f), gallery.headline)
            }

            val intent = Intent(context, PhotoGallery::class.java).apply {
                putExtra("gallery_id", gallery.id)
            }
            image.setOnClickListener {
                it.context.startActivity(intent)
            }

            return
        }

        val image = article.image() ?: run {
            imageContainer.visibility = View.GONE
            return
        }
        imageContainer.visibility = View.VISIBLE
        val url = image.srcForCurrentScreen(context, 0.8f)
        bindImage(url, image.caption ?: "")
    }

    fun bind(gallery: PhotogalleryDetailModel) {
        video.visibility = View.GONE
        imageTypeIcon.background = imageTypeBg(gallery.sectionColor(context))
        imageTypeIcon.setImageResource(R.drawable.list_photo_small)
        imageTypeIcon.visibility = View.VISIBLE
        imageContainer.visibility = View.VISIBLE

        bindImage(gallery.photo, "")

        val intent = Intent(context, PhotoGallery::class.java).apply {
            putExtra("gallery_id", gallery.id)
        }

        image.setOnClickListener {
            it.context.startActivity(intent)
        }
    }

    /**
     * square defaults to true, so callers get a square image unless they pass false, as
     * bindFullwidth does.
     */
    fun bindImage(imageUrl: String, captionText: String, square: Boolean = true) {
        image.controller = Fresco.newDraweeControllerBuilder()
            .setOldController(image.controller)
            .setUri(Uri.parse(imageUrl))
            .setAutoPlayAnimations(true)
            .build()

        if (square) {
            SizeHelper(image).resize_square()
        }

        // An empty caption hides the caption view and leaves the caption extra out of the zoom
        // intent.
        val isEmpty = captionText.isEmpty()
        val hasCaption = !isEmpty

        image.setOnClickListener {
            Intent(it.context, PhotoZoom::class.java).also { intent ->
                intent.putExtra("extra_url", imageUrl)
                if (hasCaption) intent.putExtra("extra_caption", captionText)
                it.context.startActivity(intent)
            }
        }

        if (isEmpty) {
            caption.visibility = View.GONE
            return
        }
        caption.text = captionText
        caption.visibility = View.VISIBLE
    }

    /**
     * The white ring is the truncated density times 2. For example, density 2.75 becomes 2 and
     * gives 4 px, and density 1.5 becomes 1 and gives 2 px.
     */
    fun imageTypeBg(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            shape = GradientDrawable.OVAL

            val strokeWidth = context.resources.displayMetrics.density.toInt() * 2
            setStroke(strokeWidth, Color.WHITE)
        }
    }
}
