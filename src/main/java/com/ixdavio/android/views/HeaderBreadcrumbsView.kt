/*
 * Shows an article's section and subsection as two styled labels with a separator between them,
 * all inflated once in the initializer. update takes the article's colour and passes each section
 * through setText, which hides a label whose section is null; the separator is shown only when
 * both sections exist.
 */
package com.ixdavio.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ixdavio.android.R
import com.ixdavio.android.common.TextUnderline
import com.ixdavio.android.models.PHArticleModel

class HeaderBreadcrumbsView : LinearLayout {
    val section: TextView
    val separator: TextView
    val subsection: TextView

    init {
        // Inflated without attaching and then added with addView, so the inflated layout becomes
        // this view's only child.
        val view = LayoutInflater.from(context).inflate(R.layout.item_news_header_breadcrumbs, this, false)
        section = view.findViewById<TextView>(R.id.section)
        section.typeface = Typefaces.get(view.context, "Rude-Medium.otf")
        separator = view.findViewById<TextView>(R.id.separator)
        separator.typeface = Typefaces.get(view.context, "Rude-Medium.otf")
        subsection = view.findViewById<TextView>(R.id.subsection)
        subsection.typeface = Typefaces.get(view.context, "Rude-Medium.otf")
        addView(view)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setText(view: TextView, phSection: SectionModel?, color: Int) {
        if (phSection != null) {
            view.text = TextUnderline(view.context, color).wrap(phSection.name)
            view.visibility = VISIBLE
        } else {
            view.visibility = GONE
        }
    }

    fun update(article: PHArticleModel) {
        val color = article.color(context)
        setText(section, article.primarySection, color)
        setText(subsection, article.subsection, color)
        // For example, a primary section with no subsection shows one label and hides both the
        // separator and the subsection label.
        if (article.primarySection != null && article.subsection != null) {
            separator.visibility = VISIBLE
        } else {
            separator.visibility = GONE
        }
    }
}
