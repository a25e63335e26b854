/*
 * Renders a backstory embed from a JSON string as a title, headline, excerpt and icon. The init
 * block inflates the layout, assigns fonts and attaches it, and update later parses the JSON with
 * Gson into the nested Model, Embed and Config classes before binding. Empty text fields hide
 * their views. When the config has a URL, the excerpt gains a colored "see more" span, and both
 * that span and the excerpt itself open the URL.
 */
package com.ixdavio.android.views

import android.content.Context
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.google.gson.Gson
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

/**
 * A News Backstory view.
 */
class ContentElementBackstory(context: Context) : ContentElementView(context) {

    /**
     * Link color.
     */
    val linkColor = ContextCompat.getColor(context, R.color.news_link_underline)

    /**
     * Main data.
     */
    val title: TextView
    /**
     * Assigned once in init and reused on every update.
     */
    val headline: TextView
    val excerpt: TextView
    val icon: SimpleDraweeView

    /**
     * Json data.
     */
    data class Model(val embed: Embed? = null)
    /**
     * A missing embed or config leaves these null, and update then returns without binding.
     */
    data class Embed(val config: Config? = null)
    data class Config(
        val title: String = "",
        val headline: String = "",
        val excerpt: String = "",
        val url: String = "",
        val icon: String = ""
    )

    /**
     * Main constructor.
     */
    init {

        /**
         * Inflate main layout.
         */
        val view = LayoutInflater.from(context).inflate(R.layout.news_backstory, this, false)

        /**
         * Connect views.
         */
        this.title = view.findViewById(R.id.title)
        /**
         * Fonts are loaded from asset files by file name.
         */
        this.title.typeface = Typefaces.get(context, "Rude-Bold.otf")
        this.headline = view.findViewById(R.id.headline)
        this.headline.typeface = Typefaces.get(context, "RudeSlab-Medium.otf")
        this.excerpt = view.findViewById(R.id.excerpt)
        this.excerpt.typeface = Typefaces.get(context, "RudeSlab-Book.otf")
        this.icon = view.findViewById(R.id.icon)

        /**
         * Add views.
         */
        addView(view)

    }

    /**
     * Binds a text view.
     */
    private fun bindText(text: String, view: TextView) {
        // Empty text hides the view, and non-empty text shows it again, so repeated updates can
        // toggle the view either way.
        if (text.isEmpty()) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Binds the excerpt link.
     */
    private fun bindExcerpt(text: String, url: String) {

        var finalExcerptString: CharSequence = text

        // Without an excerpt the view is hidden and no link is built, even when a URL is present.
        if (text.isEmpty()) {
            this.excerpt.visibility = View.GONE
            return
        } else if (url.isNotEmpty()) {

            /**
             * Append a clickable 'see more' link to the excerpt.
             */
            val spannable = SpannableStringBuilder()
            spannable.append(text)

            val seeMore = context.getString(R.string.news_backstory_see_more)
            // Recorded before the space is appended, so the span covers the leading space and the
            // "see more" label.
            val spanStart = spannable.length
            spannable.append(" $seeMore")

            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrimeraHoraApp.openUrl(widget.context, Uri.parse(url))
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Only the color is set and super is not called, so ClickableSpan's default
                    // underline is not applied.
                    ds.color = linkColor
                }
            }
            spannable.setSpan(
                clickableSpan,
                spanStart,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            finalExcerptString = spannable

        }

        // Without a URL this sets the plain excerpt text unchanged.
        this.excerpt.text = finalExcerptString
        this.excerpt.visibility = View.VISIBLE
    }

    /**
     * Binds config data.
     */
    private fun bindWithConfig(config: Config) {
        bindText(config.title, this.title)
        bindText(config.headline, this.headline)
        bindExcerpt(config.excerpt, config.url)
        // An empty icon string is passed as null rather than as an empty URI.
        this.icon.setImageURI(if (config.icon.isEmpty()) null else config.icon)
        // Without a URL the excerpt keeps no click listener.
        this.excerpt.setOnClickListener(null)
        if (config.url.isEmpty()) return
        // Makes the whole excerpt open the URL, not just the appended span.
        this.excerpt.setOnClickListener { view ->
            PrimeraHoraApp.openUrl(view.context, Uri.parse(config.url))
        }
    }

    /**
     * Refresh the current module with the provided data.
     */
    override fun update(json: String) {
        // Parsing into Model lets missing JSON keys fall back to the empty-string defaults in
        // Config.
        val data = Gson().fromJson(json, Model::class.java)
        // A null parse result, embed or config stops the update and leaves the earlier content in
        // place.
        val config = data?.embed?.config ?: return
        bindWithConfig(config)
    }

}
