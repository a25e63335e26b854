/*
 * Lets the reader pick one of three article text sizes with a seek bar and reports the choice to
 * analytics. onCreate maps the zoom stored by ResizableTextView onto seek positions 0 to 2 and
 * registers this activity as the listener. Each later position change steps the stored zoom toward
 * that position's level and then logs the resulting body size as an event.
 */
package com.ixdavio.android.preferences

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.PbMeta
import com.ralsabex.nativecore.widgets.ResizableTextView
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.utils.GADimensionHelper
import com.ixdavio.android.views.TitleToolbar

/**
 * Activity for adjusting the text size of the news article body
 */
class TextSize : Main(), SeekBar.OnSeekBarChangeListener {

    /**
     * Seek position derived from the stored zoom: 0 small, 1 medium, 2 large.
     */
    var actualProgress = 0
    lateinit var analytics : AnalyticsWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.text_size)

        (findViewById<View>(R.id.toolbar) as TitleToolbar).title.setText(R.string.prefs_customize_text)

        val accent = Typefaces.get(this, "RudeSlab-Light.otf")
        (findViewById<View>(R.id.sample) as TextView).typeface = accent
        (findViewById<View>(R.id.smaller) as TextView).typeface = accent
        (findViewById<View>(R.id.bigger) as TextView).typeface = accent
        (findViewById<View>(R.id.copy) as TextView).typeface = Typefaces.get(this, "Rude-Book.otf")

        // Zoom above 1.25 gives 2 and below 1.12 gives 0; anything between, including exactly 1.12
        // or 1.25, stays 1. For example, 1.3 gives 2 and 1.0 gives 0.
        val currentZoom = ResizableTextView.getZoom(this)
        actualProgress = 1

        if (currentZoom > 1.25f) {
            actualProgress = 2
        } else if (currentZoom < 1.12f) {
            actualProgress = 0
        }

        val seek = findViewById<View>(R.id.seek) as SeekBar
        // Progress is set before the listener is registered, so restoring the position does not
        // call onProgressChanged and rescale the text.
        seek.progress = actualProgress
        seek.max = 2
        seek.setOnSeekBarChangeListener(this)

        analytics = AnalyticsWrapper(this)
        val dimensionHelper = GADimensionHelper(this, analytics)

        val metas = HashMap<String, PbMeta>()
        metas["contentTitle"] = PbMeta("Font_Size")
        metas["contentType"] = PbMeta("preferences")
        metas["section"] = PbMeta("preferences")
        dimensionHelper.metas = metas
        dimensionHelper.populate()

        analytics.screen("Font_Size")
    }

    override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
        // Positions 0 and 2 loop on getZoom until the zoom is at most 1.0 or at least 1.25, so
        // they reach their level from any start. Position 1 takes a single step toward 1.12 and
        // does nothing at exactly 1.12.
        var currentZoom = ResizableTextView.getZoom(this)

        if(progress == 0) {
            while (currentZoom > 1.0f) {
                ResizableTextView.scaleDown(this)
                currentZoom = ResizableTextView.getZoom(this)
            }
        } else if(progress == 1) {
            if(currentZoom > 1.12f) {
                ResizableTextView.scaleDown(this)
            } else if(currentZoom < 1.12f){
                ResizableTextView.scaleUp(this)
            }
        } else {
            while (currentZoom < 1.25f) {
                ResizableTextView.scaleUp(this)
                currentZoom = ResizableTextView.getZoom(this)
            }
        }

        // send an analytics event for the font_size
        val densityScale = resources.displayMetrics.density
        val news_body = resources.getDimension(R.dimen.news_body)
        // getDimension returns pixels, so dividing by density gives density-independent units. For
        // example, 48 px at density 3.0 with zoom 1.25 gives 48 * 1.25 / 3 = 20.0, sent as
        // "20.0pt".
        val currentSize = news_body * currentZoom / densityScale

        AnalyticsWrapper(this).event("Font_Size", "Size", currentSize.toString() + "pt")
    }

    /**
     * Touch start and stop need no handling because every change is applied in onProgressChanged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
