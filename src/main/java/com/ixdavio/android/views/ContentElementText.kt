/*
 * Turns the HTML in a JSON content element into styled, tappable text inside an inflated body
 * TextView. update parses the JSON, and spanned runs Html.fromHtml with a tag handler that colors
 * each closed mark by its class. It then swaps every URLSpan for a clickable span with a drawn
 * underline, and every StyleSpan for a span using the matching RudeSlab font. The tag handler and
 * addMarkSpan both read the raw HTML string, which is where the mark classes are looked up. Line
 * is a drawable that fills a strip along the bottom of its bounds.
 */
package com.ixdavio.android.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.PaintDrawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralsabex.nativecore.Typefaces
import com.google.gson.Gson
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

import org.xml.sax.XMLReader

open class ContentElementText(context:Context): ContentElementView(context)
{
    val textView: TextView

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.item_news_body, null)
        textView = v.findViewById(R.id.body)
        textView.typeface = Typefaces.get(context, "RudeSlab-Light.otf")
        // Selection is on for API levels up to M and from P on, and off for the levels in between.
        textView.setTextIsSelectable(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        // LinkMovementMethod is what lets the ClickableSpans added in replaceSpan receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        addView(v)
    }

    /**
     * A new handler is built for each spanned call, so lastMarkStart starts fresh for each HTML
     * string; Html.fromHtml passes it only tags it does not handle itself, such as mark.
     */
    fun tagHandler(fullString:String) = object : Html.TagHandler
    {
        var lastMarkStart = 0

        override fun handleTag(opening:Boolean, tag:String, output:Editable, xmlReader:XMLReader)
        {
            if (tag == "mark")
            {
                if (opening)
                {
                    // Records where the mark's text begins in the output; a nested mark would
                    // overwrite it before the outer one closes.
                    lastMarkStart = output.length
                }
                else addMarkSpan(output, lastMarkStart..output.length, fullString)
            }
        }
    }

    /**
     * Colors the output between range.start and range.endInclusive, with the end used as
     * exclusive. It finds the raw mark element in fullString whose content contains that text and
     * maps its class to a color resource. No span is added if no element matches, the element has
     * no class, or the class is not one of the three known names.
     */
    fun addMarkSpan(output:Editable, range:ClosedRange<Int>, fullString:String)
    {
        val marked = output.subSequence(range.start, range.endInclusive).toString()
        var startIndex = fullString.indexOf(marked)
        var classAttr: String? = null

        // The pattern is lazy and has no DOT_ALL, so each match runs from a <mark to its own
        // </mark> on the same line.
        var match = Regex("<mark.*?</mark>").find(fullString)
        match?.let { markMatch ->
            startIndex = markMatch.range.first
        }

        // Walks the <mark> matches until one contains the marked text and reads its class
        while (match != null)
        {
            // The slice stops just before the match's final '>'. For <mark
            // class="hl_red">hi</mark> with marked text hi, the slice contains hi, the class read
            // is hl_red, and the span uses R.color.mark_red.
            val mark = fullString.substring(startIndex, match.range.last)
            if (mark.indexOf(marked) > -1) {
                // Adding 7 skips the seven characters of class=" so the value starts right after
                // the opening quote.
                val startClassIndex = mark.indexOf("class=\"") + 7
                val endClassIndex = mark.indexOf("\"", startClassIndex)
                classAttr = if (mark.contains("class=\"")) mark.substring(startClassIndex, endClassIndex) else null
                // Ending the loop at the first element that contains the text means that when two
                // marks hold the same text, the earlier one's class wins.
                match = null
            }
            else match = match.next()?.also { startIndex = it.range.first }
        }

        classAttr?.let { color ->
            val resColor = when(color)
            {
                "hl_red" -> R.color.mark_red
                "hl_green" -> R.color.mark_green
                "hl_blue" -> R.color.mark_blue
                else -> -1
            }
            if (resColor > -1) {
                val htmlColor = ContextCompat.getColor(context, resColor)
                output.setSpan(
                    ForegroundColorSpan(htmlColor),
                    range.start,
                    range.endInclusive,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Replaces a URLSpan with a ClickableSpan that opens its URL through PrimeraHoraApp.openUrl,
     * plus a LineBackgroundSpan that draws the underline; start and end are read before
     * removeSpan, because the span has no position afterwards.
     */
    fun replaceSpan(output: SpannableString, span: URLSpan)
    {
        val start = output.getSpanStart(span)
        val end = output.getSpanEnd(span)
        val url = span.url
        val underlineColor = ContextCompat.getColor(context, R.color.news_link_underline)
        val textColor = ContextCompat.getColor(context, R.color.text_primary)
        output.removeSpan(span)
        output.setSpan(object:ClickableSpan()
        {
            override fun onClick(widget:View)
            {
                PrimeraHoraApp.openUrl(widget.context, Uri.parse(url))
            }

            override fun updateDrawState(ds:TextPaint)
            {
                // Leaves the paint untouched so the link keeps the body text style
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Draws a custom underline below the link text
        output.setSpan(object:LineBackgroundSpan
        {
            // The underline ends 3dp below the baseline and is 1dp thick; at density 2 it covers
            // baseline+4 to baseline+6 px.
            val pad = 3f*context.resources.displayMetrics.density
            val strokeWidth = 1f*context.resources.displayMetrics.density
            val underlinePaint = Paint()

            init{
                underlinePaint.color = underlineColor
            }

            override fun drawBackground(c:Canvas, p:Paint, left:Int, right:Int, top:Int, baseline:Int, bottom:Int, text:CharSequence, lineStart:Int, lineEnd:Int, lineNumber:Int)
            {
                // Called for each line the link covers. A line that begins at or after the link
                // start is underlined from its left edge; the line holding the link start begins
                // at the width of the text before the link.
                val x1 = if (lineStart == start || lineStart > start) left.toFloat() else left + p.measureText(text, lineStart, start)
                // When the line ends at or before the link end, the underline runs the measured
                // width of the whole line; otherwise it stops at the width of the text up to the
                // link end.
                val x2 = if (lineEnd == end) p.measureText(text, lineStart, lineEnd).toFloat()
                else if (lineEnd < end) p.measureText(text, lineStart, lineEnd).toFloat() else left + p.measureText(text, lineStart, end)
                c.drawRect(x1, baseline+pad-strokeWidth, x2, baseline+pad, underlinePaint)
            }
        }
            , start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Replaces a StyleSpan with a span that sets the RudeSlab face for its style over the same
     * range; any unknown style falls back to the light face.
     */
    fun replaceSpan(output: SpannableString, span: StyleSpan)
    {
        val start = output.getSpanStart(span)
        val end = output.getSpanEnd(span)
        val style = span.style
        output.removeSpan(span)
        val textFontName = when (style)
        {
            Typeface.NORMAL -> "RudeSlab-Light.otf"
            Typeface.BOLD -> "RudeSlab-Bold.otf"
            Typeface.ITALIC -> "RudeSlab-LightItalic.otf"
            Typeface.BOLD_ITALIC -> "RudeSlab-BoldItalic.otf"
            else -> "RudeSlab-Light.otf"
        }
        val typeface = Typefaces.get(context, textFontName)
        // The TypefaceSpan(Typeface) constructor exists only from API 28. Lower levels therefore
        // use a span that sets the typeface for both measuring and drawing, so line breaks match
        // the drawn glyphs.
        val fontSpan = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) object:MetricAffectingSpan()
        {
            override fun updateDrawState(paint:TextPaint)
            {
                paint.typeface = typeface
            }

            override fun updateMeasureState(paint:TextPaint)
            {
                paint.typeface = typeface
            }
        }
        else TypefaceSpan(typeface)
        output.setSpan(fontSpan,
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun spanned(text: String): Spanned
    {
        // The result is copied into a SpannableString because the Spanned type returned offers no
        // way to remove or add spans.
        val spanned = SpannableString(Html.fromHtml(text, null, tagHandler(text)))
        // getSpans returns an array snapshot, so spans added by replaceSpan are not revisited;
        // other span kinds, such as the mark colors, are left as they are.
        spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
            when (span)
            {
                is URLSpan -> replaceSpan(spanned, span)
                is StyleSpan -> replaceSpan(spanned, span)
            }
        }
        return spanned
    }

    override fun update(json: String)
    {
        val model = Gson().fromJson(json, Model::class.java)
        textView.text = spanned(model.content)
    }

    data class Model(val content: String, val type: String)

    /**
     * Fills a band width pixels tall at the bottom of its bounds; with bounds 100 by 10 and width
     * 2, the band covers y 8 to 10.
     */
    class Line(color: Int, val width: Int): PaintDrawable(color)
    {
        override fun draw(canvas: Canvas)
        {
            val h = bounds.height().toFloat()
            val w = bounds.width().toFloat()

            val path = Path()
            path.moveTo(0f, h-width)
            path.lineTo(w, h-width)
            path.lineTo(w, h)
            path.lineTo(0f, h)
            path.close()

            canvas.drawPath(path, paint)
        }
    }
}
