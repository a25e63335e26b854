/*
 * Shows one image full screen, loaded through Fresco from a URL extra into a PhotoZoomView. A
 * preloader view stays visible until the final image is set. Tapping the image toggles the top bar
 * and the optional caption, which slide off screen and back with short translation animations.
 * displayingControls records the current state, so repeated hide or show calls do nothing.
 * controlsCallback lets a caller's callback wait for both slide animations to end. The activity
 * finishes at once if no URL extra is given.
 */
package com.ixdavio.android

import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ralsabex.nativecore.PhotoZoomView

class PhotoZoom : FragmentActivity(), View.OnClickListener {

    companion object {
        const val TAG = "PhotoZoom"
        const val EXTRA_IMAGE_URL = "extra_url"
        const val EXTRA_CAPTION = "extra_caption"
    }

    lateinit var imageurl: String
    lateinit var imagePreloader: View
    lateinit var image: PhotoZoomView
    lateinit var caption: TextView
    lateinit var top: View
    lateinit var close: TextView
    var displayingControls: Boolean = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() and return come before setContentView, so the lateinit views stay unset and
        // bind() never runs.
        imageurl = intent.getStringExtra(EXTRA_IMAGE_URL)
                ?: run {
                    Log.e(TAG, "Can't continue without an EXTRA_IMAGE_URL provided")
                    finish()
                    return
                }
        setContentView(R.layout.photozoom)
        imagePreloader = findViewById(R.id.image_preloader)
        image = findViewById(R.id.image)
        caption = findViewById(R.id.caption)
        top = findViewById(R.id.top)
        close = findViewById(R.id.close)
        bind()
    }

    /**
     * Animates translationY to an absolute y over 100 ms; the start action runs as the animation
     * begins and the end action after it ends.
     */
    fun translate(v: View, y: Float, start: Runnable?, end: Runnable?) {
        val animator = v.animate().translationY(y).setDuration(100)
        start?.let {
            animator.withStartAction(it)
        }
        end?.let {
            animator.withEndAction(it)
        }
        animator.start()
    }

    // Runs the callback only once both the top bar and caption animations have finished
    fun controlsCallback(callback: Runnable?): Runnable {
        // Each call returns a new counter, so counts never carry over from one hide or show to the
        // next.
        return object : Runnable {
            var callcount: Int = 0
            override fun run() {
                callcount++
                if (callcount >= 2 && callback != null) callback.run()
            }
        }
    }

    fun hasCaption(): Boolean {
        // The caption text is set only in bind() from EXTRA_CAPTION, so an empty caption means no
        // caption extra was given.
        return caption.text.length > 0
    }

    fun hideControls(callback: Runnable?) {
        if (!displayingControls) return
        // The flag flips before the animations run, so a tap during the slide calls the opposite
        // method at once.
        displayingControls = false
        val cb = controlsCallback(callback)
        // Moves the bar up by its own height, fully off screen, and sets GONE only after it gets
        // there.
        translate(top, (-top.height).toFloat(), null, Runnable {
            top.visibility = View.GONE
            cb.run()
        })
        if (hasCaption())
            // The caption slides down by its own height, off the bottom edge.
            translate(caption, (caption.height).toFloat(), null, Runnable {
                caption.visibility = View.GONE
                cb.run()
            })
    }

    fun showControls(callback: Runnable?) {
        if (displayingControls) return
        displayingControls = true
        // With no callback there is no counter, and translate adds no end action.
        val cb = if (callback == null) null else controlsCallback(callback)
        // Visibility comes back at the start, so the views can be seen while they slide back to
        // offset 0.
        translate(top, 0f, Runnable { top.visibility = View.VISIBLE }, cb)
        if (hasCaption())
            translate(caption, 0f, Runnable { caption.visibility = View.VISIBLE }, cb)
    }

    fun bind() {
        close.setOnClickListener(this)

        val listener = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
                // Hides the preloader only when the final image arrives, not for intermediate
                // images.
                imagePreloader.visibility = View.GONE
            }
        }

        image.setController(
            Fresco.newDraweeControllerBuilder()
                .setImageRequest(
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageurl))
                        .build())
                .setControllerListener(listener)
                .build())
        image.setOnClickListener {
            if (displayingControls) hideControls(null)
            else showControls(null)
        }

        intent.getStringExtra(EXTRA_CAPTION)?.let {
            caption.text = it
            caption.visibility = View.VISIBLE
        }
    }

    /**
     * Only the close button registers this listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> finish()
            else -> { }
        }
    }
}
