/*
 * Renders a quote element. The layout is inflated once; update parses the model, joins the quote's
 * paragraphs as HTML, paints the bar in the inherited colour and shows the citation only when it
 * has text.
 */
package com.ixdavio.android.views

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ralsabex.nativecore.Typefaces
import com.google.gson.Gson
import com.ixdavio.android.R

/**
 * A pull quote: its text elements joined, the citation below, and a bar in the article colour.
 */
class ContentElementQuote(context: Context)
    : ContentElementView(context) {

    data class Model(val content_elements: List<Text>?, val citation: Text?)
    data class Text(val content: String?)

    private val view = LayoutInflater.from(context).inflate(R.layout.item_news_quote, this, false)
    val text = view.findViewById<TextView>(R.id.text)
    val author = view.findViewById<TextView>(R.id.author)
    val line = view.findViewById<View>(R.id.line)

    init {
        text.typeface = Typefaces.get(context, "RudeSlab-MediumItalic.otf")
        author.typeface = Typefaces.get(context, "Rude-Bold.otf")
        addView(view)
    }

    override fun update(json: String) {
        val model = Gson().fromJson(json, Model::class.java)
        // Null paragraphs are dropped before joining: contents "a", null, "b" become "a<br/>b".
        text.text = Html.fromHtml(model.content_elements.orEmpty().mapNotNull { it.content }.joinToString("<br/>"))
        line.setBackgroundColor(color)

        val citation = model.citation?.content
        // A missing citation object, missing content or an empty string all hide the author line.
        if (citation.isNullOrEmpty()) {
            author.visibility = View.GONE
        } else {
            author.text = Html.fromHtml(citation)
            author.setTextColor(color)
            author.visibility = View.VISIBLE
        }
    }
}
