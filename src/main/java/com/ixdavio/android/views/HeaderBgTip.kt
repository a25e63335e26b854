/*
 * Draws a colored band with a triangular tip: the inflated fill view gets a solid color and the
 * arrow view a Tip drawable of the same color, and setting color repaints both through refresh.
 */
package com.ixdavio.android.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.PaintDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.ixdavio.android.R

class HeaderBgTip @JvmOverloads constructor(context:Context, attrs:AttributeSet? = null, theme:Int = 0): LinearLayout(context, attrs, theme)
{
    val bg: View
    val tip: View

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.news_bg_tip, this, false)
        bg = v.findViewById(R.id.fill)
        tip = v.findViewById(R.id.arrow)
        addView(v)
        // This runs before the color initializer below, while color still reads 0; the initializer
        // then sets the field without the setter, so the first paint uses 0.
        refresh()
    }

    fun refresh()
    {
        bg.setBackgroundColor(color)
        tip.background = Tip(color)
    }

    var color:Int = 0
        set(newColor)
        {
            field = newColor
            refresh()
        }

    class Tip(color: Int): PaintDrawable(color)
    {
        /**
         * Fills the right triangle with corners at top-left, bottom-left and top-right.
         */
        override fun draw(canvas: Canvas)
        {
            val h = bounds.height().toFloat()
            val w = bounds.width().toFloat()

            val path = Path()
            path.moveTo(0f, 0f)
            path.lineTo(0f, h)
            path.lineTo(w, 0f)
            path.close()

            canvas.drawPath(path, paint)
        }
    }
}
