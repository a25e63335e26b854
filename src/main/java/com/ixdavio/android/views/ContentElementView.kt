/*
 * Base for the views that each render one element of an article body. forType picks the subclass
 * from the element's type and subtype strings, and each subclass parses its own JSON in update.
 * Every element gets a white background, 12dp vertical padding and side padding from the
 * news_sides dimension.
 */
package com.ixdavio.android.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ixdavio.android.R

abstract class ContentElementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style:Int = 0): LinearLayout(context, attrs, style)
{
    companion object
    {
        // Returns null for any type or subtype it does not map, so callers must handle elements
        // with no view. quote builds a view only for the pullquote subtype, and custom_embed only
        // for backstory, citations or video.
        fun forType(context: Context, type:String, subtype: String = ""): ContentElementView?
        {
            return when(type){
                "text" -> ContentElementText(context)
                "image" -> ContentElementImage(context)
                "gallery" -> ContentElementGallery(context)
                "quote" ->
                    if (subtype == "pullquote") ContentElementQuote(context)
                    else null
                "list" -> ContentElementList(context)
                "table" -> ContentElementTable(context)
                "divider" -> ContentElementDivider(context)
                "custom_embed" ->
                {
                    when (subtype)
                    {
                        "backstory" -> ContentElementBackstory(context)
                        "citations" -> ContentElementCitations(context)
                        "video" -> ContentElementVideo(context)
                        else -> null
                    }
                }
                "header" -> ContentElementHeader(context)
                "oembed_response" -> ContentElementHtml(context)
                "raw_html" -> ContentElementHtml(context)
                else -> null
            }
        }
    }

    init{
        // The +.5 rounds 12dp to whole pixels, for example 36 at density 3.
        val pad = (12 * context.resources.displayMetrics.density + .5f).toInt()
        val lr = context.resources.getDimensionPixelSize(R.dimen.news_sides)
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setPadding(lr, pad, lr, pad)
    }

    var color:Int = 0

    abstract fun update(json:String)
}
