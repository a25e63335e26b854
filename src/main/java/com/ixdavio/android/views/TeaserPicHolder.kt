/*
 * Base for teaser views: it inflates the subclass layout into this LinearLayout and, after layout,
 * sets its background strip to 67.5% of the holder's width.
 */
package com.ixdavio.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ixdavio.android.R

abstract class TeaserPicHolder : LinearLayout {

    abstract fun layoutId(): Int

    val picBg: View

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // layoutId() runs inside this constructor before subclass fields are set, so overrides
        // must return a constant.
        LayoutInflater.from(context).inflate(layoutId(), this, false).let {
            addView(it)
        }

        picBg = findViewById(R.id.teaser_pic_bg)

        post {
            // pic width
            (width * 0.675).toInt().let {
                picBg.layoutParams?.width = it
                picBg.requestLayout()
            }
        }
    }

    fun bgColor(color: Int) {
        picBg.setBackgroundColor(color)
    }

}
