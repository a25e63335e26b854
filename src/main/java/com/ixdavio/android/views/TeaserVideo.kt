/*
 * Shows a live video teaser inside a TeaserPicHolder. The constructor finds the VideoWebView and,
 * when the context resolves to Main, hands it that activity's fragment manager. live() colours the
 * background strip and then loads a stream by code.
 */
package com.ixdavio.android.views

import android.content.Context
import android.util.AttributeSet
import com.ralsabex.nativecore.video.VideoWebView
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main

/**
 * Section teaser that shows a video.
 */
class TeaserVideo : TeaserPicHolder {
    override fun layoutId() = R.layout.teaser_video
    val video: VideoWebView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        video = findViewById(R.id.video)
        // Outside Main the fragment manager is never set on the video.
        Main.fromContext(context)?.let {
            video.setFragmentManager(it.supportFragmentManager)
        }
    }

    fun live(code: String, color: Int) {
        bgColor(color)
        video.loadLiveStream(code)
    }
}
