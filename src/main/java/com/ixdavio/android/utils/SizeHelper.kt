package com.ixdavio.android.utils

import android.view.View
import java.lang.ref.WeakReference

//  SizeHelper
//  A small utility for adjusting view sizes by converting between ratios and pixels.
class SizeHelper(view: View) {

    //  The view to resize.
    val ref = WeakReference(view)

    //  Sets the view's height in pixels.
    fun setHeight(height: Int) {

        //  Ignore negative or really small heights.
        if (height > 2) {
            ref.get()?.apply {
                layoutParams.height = height
                requestLayout()
            }
        }
    }

    fun resize_16_9() {
        setHeight(16, 9)
    }

    /**
     * Posted so the view's width is measured first. Integer math, e.g. 16:9 at width 1080 gives 9
     * * 1080 / 16 = 607.
     */
    fun setHeight(widthRatio: Int, heightRatio: Int) {
        ref.get()?.let { view ->
            view.post {
                val h = heightRatio * view.width / widthRatio
                setHeight(h)
            }
        }
    }

    fun resize_square() {
        ref.get()?.let { view ->
            view.post {
                setHeight(view.width)
            }
        }
    }
}
