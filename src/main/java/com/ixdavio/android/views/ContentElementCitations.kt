/*
 * Renders a citations embed: a header with title, subtitle and icon above a list of linked article
 * rows. update parses the JSON into the nested Model, Embed and Config classes. Only a config with
 * at least one article reaches bindWithConfig, which binds the header and rebuilds the row list
 * through item. Every header text and row text goes through bindText, which hides empty text and
 * makes non-empty text open its URL when tapped.
 */
package com.ixdavio.android.views

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.google.gson.Gson
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

class ContentElementCitations(context: Context)
    : ContentElementView(context) {

    /**
     * Inflated without attaching so init can set fonts and then add it once; the fields below look
     * up their children inside it.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.news_citations, this, false)
    val container = view.findViewById<ViewGroup>(R.id.container)
    val title = view.findViewById<TextView>(R.id.title)
    val subtitle = view.findViewById<TextView>(R.id.subtitle)
    val icon = view.findViewById<SimpleDraweeView>(R.id.icon)

    val authorLabel: String = context.getString(R.string.news_citation_author)

    init {
        title.typeface = Typefaces.get(context, "Rude-Bold.otf")
        subtitle.typeface = Typefaces.get(context, "RudeSlab-Book.otf")
        addView(view)
    }


    private fun item(citation: Citation): View
    {
        // container is passed only for layout params; bindWithConfig adds the returned row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.news_citations_item, container, false)
        val headline = view.findViewById<TextView>(R.id.title).apply {
            typeface = Typefaces.get(context, "RudeSlab-Medium.otf")
        }
        val author = view.findViewById<TextView>(R.id.author).apply {
            typeface = Typefaces.get(context, "RudeSlab-MediumItalic.otf")
        }
        bindText(citation.headline, headline, citation.url)
        // An empty author stays empty so bindText hides that line; otherwise the localized label
        // is prefixed, e.g. "Label: Name".
        bindText(if (citation.author.isEmpty()) citation.author else (authorLabel + ": " + citation.author), author, citation.authorUrl)
        return view
    }


    /**
     * With the empty url default, the header title and subtitle never get a click action.
     */
    private fun bindText(text: String, view: TextView, url: String = "") {
        if (text.isEmpty()) {
            view.visibility = View.GONE
            return
        }
        view.apply {
            setText(text)
            visibility = View.VISIBLE
            if (url.isEmpty()){
                // Clears a listener left from an earlier bind when the same view is bound again.
                setOnClickListener(null)
                return
            }

            setOnClickListener {
                PrimeraHoraApp.openUrl(it.context, Uri.parse(url))
            }
        }
    }

    private fun bindWithConfig(config: Config) {
        bindText(config.title, title)
        bindText(config.subtitle, subtitle)
        icon.setImageURI(if (config.icon.isEmpty()) null else config.icon)
        // Old rows are removed first so repeated updates do not stack lists.
        container.removeAllViews()
        config.articles.forEach {
            container.addView(item(it))
        }
    }

    data class Model(
        val embed: Embed? = null
    )

    data class Embed(
        val config: Config? = null
    )

    data class Config(
        val title: String = "",
        val subtitle: String = "",
        val icon: String = "",
        val articles: List<Citation> = listOf()
    )

    data class Citation(
        val author: String = "",
        val authorUrl: String = "",
        val headline: String = "",
        val url: String = ""
    )

    override fun update(json: String) {
        Gson().fromJson(json, Model::class.java)
                ?.embed
                ?.config
                ?.let {
                    // A config with no articles is dropped here, so the view keeps whatever it
                    // showed before.
                    if (it.articles.size > 0) it else null
                }
                ?.let {
                    bindWithConfig(it)
                }
    }
}
