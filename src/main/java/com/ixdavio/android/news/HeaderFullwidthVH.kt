/*
 * Binds the full-width article header: main asset, breadcrumbs, headline, subheadline, author and
 * a section ad. Fonts and selectable text are set once in the constructor, so bind only pushes
 * article data and can rerun on a recycled holder. It follows the breaking header except that the
 * main asset is bound first and there is no separate label view.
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

class HeaderFullwidthVH (v: View) : RecyclerView.ViewHolder(v) {
    val mainAsset = v.findViewById<MainAssetView>(R.id.main_asset)
    val breadcrumbs = v.findViewById<HeaderBreadcrumbsView>(R.id.breadcrumbs)
    val title = v.findViewById<TextView>(R.id.title)
    val intro = v.findViewById<TextView>(R.id.intro)
    val author = v.findViewById<NewsAuthorView>(R.id.author)
    val sectionAd = SectionAdVH(v.findViewById(R.id.section_ad_root))

    init {
        // apply font overrides
        title.typeface = Typefaces.get(v.context, "RudeSlab-Medium.otf")
        intro.typeface = Typefaces.get(v.context, "RudeSlab-Book.otf")
        title.setTextIsSelectable(true)
        intro.setTextIsSelectable(true)
    }

    fun bind(article: PHArticleModel) {
        // The asset is bound in its full-width form before the text fields; the rest of bind
        // matches HeaderBreakingVH.
        mainAsset.bindFullwidth(article)
        breadcrumbs.update(article)
        title.text = article.headline
        intro.text = article.subheadline
        author.update(article)

        sectionAd.alignLeft()
        // An empty slug stands in when there is no primary section, while a missing subsection
        // passes through as null.
        sectionAd.bind(article.primarySection?.slug ?: "", hashCode(), article.subsection?.slug)
    }
}
