/*
 * Turns a list of teasers into list rows of three kinds: an optional section ad, an author header
 * and one row per teaser. The constructor builds the row list once, and each row pairs a view type
 * with its payload. onCreateViewHolder and onBindViewHolder both switch on that view type, so a
 * holder is always cast to the class made for its type.
 */
package com.ixdavio.android.author

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH
import com.ixdavio.android.common.SectionAdVH
import com.ixdavio.android.opinion.OpinionAuthorVH

class AuthorAdapter(list: List<TeaserModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_AUTHOR = 2
        const val VIEW_ITEM = 3
        const val VIEW_SECTION_AD = 4
    }

    /**
     * The content is the section id String for the ad row and a TeaserModel for the other rows.
     */
    data class Item(val viewType: Int, val content: Any)

    val items = arrayListOf<Item>()

    init {
        /**
         * An empty list produces no rows, not even the author header.
         */
        // Ad slot keyed by the second teaser's section, then the author header before the first teaser.
        if (list.count() > 1) {
            val section = list[1].primarySection
            if (section != null) {
                items.add(Item(VIEW_SECTION_AD, section.id))
            }
        }

        /**
         * With three teasers whose second has a primary section, the rows are ad, header from
         * teaser 0, teaser 0, teaser 1 and teaser 2, five in all.
         */
        list.forEachIndexed { index, item ->
            if (index == 0) items.add(Item(VIEW_AUTHOR, item))
            items.add(Item(VIEW_ITEM, item))
        }
    }

    override fun getItemCount() = items.count()

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LayoutInflater.from(parent.context).let { inflater ->
        when (viewType) {
            VIEW_SECTION_AD -> inflater.inflate(R.layout.section_item_ad, parent, false).let(::SectionAdVH)
            VIEW_AUTHOR -> inflater.inflate(R.layout.item_opinion_author, parent, false).let(::OpinionAuthorVH)
            else -> inflater.inflate(R.layout.item, parent, false).let(::ItemTextFlowVH).apply { origin = Author.TAG }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        when (getItemViewType(i)) {
            // The ad row is bound with its section id and this adapter's hashCode.
            VIEW_SECTION_AD -> (holder as SectionAdVH).bind(items[i].content as String, hashCode())
            VIEW_AUTHOR -> (holder as OpinionAuthorVH).bind(items[i].content as TeaserModel)
            VIEW_ITEM -> (holder as ItemVH).bind(items[i].content as TeaserModel)
        }
    }
}
