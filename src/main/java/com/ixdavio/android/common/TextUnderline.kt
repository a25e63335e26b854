/*
 * Builds a span that draws a solid bar under each line of text. Density is read once at
 * construction, so the bar's gap and thickness scale with the screen, and wrap applies the span
 * across a whole string.
 */
package com.ixdavio.android.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LineBackgroundSpan

class TextUnderline(context: Context, color: Int) {

    val underlinePaint: Paint = with(Paint()) {
        this.color = color; this
    }
    val density: Float
    val pad: Int
    val strokeWidth: Float

    init {
        density = context.resources.displayMetrics.density
        // With density 2.0 the gap is 6 px and the stroke 2 px. pad is truncated, so density 1.5
        // gives 4 px.
        pad = (3 * density).toInt()
        strokeWidth = 1 * density
    }

    fun underline(): LineBackgroundSpan {
        return object : LineBackgroundSpan {
            override fun drawBackground(
                canvas: Canvas,
                paint: Paint,
                left: Int,
                right: Int,
                top: Int,
                baseline: Int,
                bottom: Int,
                text: CharSequence,
                start: Int,
                end: Int,
                lnum: Int
            ) {
                with (canvas) {
                    // The bar's bottom sits pad below the baseline and its top strokeWidth above
                    // that: with baseline 100 at density 2 it fills y 104 to 106, across the
                    // left-to-right bounds passed for the line.
                    val yloc = baseline + pad
                    drawRect(
                        left.toFloat(),
                        yloc - strokeWidth,
                        right.toFloat(),
                        yloc.toFloat(),
                        underlinePaint
                    )
                }
            }
        }
    }

    fun wrap(text: String): SpannableString {
        val ss = SpannableString(text)
        ss.setSpan(underline(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }
}
