/*
 * Binds the article header for breaking-news layouts: breadcrumbs, headline, subheadline, author
 * and a section ad. Fonts and selectable text are set once in the constructor, so bind only pushes
 * article data and can rerun on a recycled holder. The section ad is wrapped in its own
 * SectionAdVH built from a nested root view, and bind left-aligns it before binding it to the
 * article's sections.
 */
package com.ixdavio.android.news

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R
import com.ixdavio.android.common.SectionAdVH
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.views.HeaderBreadcrumbsView
import com.ixdavio.android.views.NewsAuthorView

class HeaderBreakingVH (v: View) : RecyclerView.ViewHolder(v) {
    val breadcrumbs = v.findViewById<HeaderBreadcrumbsView>(R.id.breadcrumbs)
    val title = v.findViewById<TextView>(R.id.title)
    val intro = v.findViewById<TextView>(R.id.intro)
    val author = v.findViewById<NewsAuthorView>(R.id.author)
    val sectionAd = SectionAdVH(v.findViewById(R.id.section_ad_root))

    init {
        // apply font overrides
        title.typeface = Typefaces.get(v.context, "RudeSlab-Medium.otf")
        intro.typeface = Typefaces.get(v.context, "RudeSlab-Book.otf")
        // The label view is not kept as a field, so its font is set here only and bind never
        // touches it.
        v.findViewById<TextView>(R.id.label).typeface = Typefaces.get(v.context, "Rude-Medium.otf")
        title.setTextIsSelectable(true)
        intro.setTextIsSelectable(true)
    }

    var bound = -1

    fun bind(article: PHArticleModel) {
        breadcrumbs.update(article)
        title.text = article.headline
        intro.text = article.subheadline
        author.update(article)

        sectionAd.alignLeft()
        // With no primary section an empty slug is passed, a missing subsection goes through as
        // null, and this holder's own hashCode() is the second argument.
        sectionAd.bind(article.primarySection?.slug ?: "", hashCode(), article.subsection?.slug)
    }
}
