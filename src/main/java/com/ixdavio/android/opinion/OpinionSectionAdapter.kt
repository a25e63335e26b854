/*
 * Builds a flat list of rows for an opinion section: one ad row first, then one text row per
 * article, with an author row placed just before the first article's text row. RecyclerView asks
 * getItemViewType for each position, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder casts both holder and stored content back to the type chosen for that row.
 */
package com.ixdavio.android.opinion

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.common.SectionAdVH

class OpinionSectionAdapter(articles: List<TeaserModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_SECTION_AD = 0
        const val TYPE_ITEM = 1
        const val TYPE_AUTHOR = 2
    }

    /**
     * One row: type is one of the TYPE_ constants, and content is the TeaserModel to show, or null
     * for the ad row.
     */
    data class Item(val type: Int, val content: Any?)

    val items = ArrayList<Item>()

    /**
     * Example: three articles give AD, AUTHOR(a0), ITEM(a0), ITEM(a1), ITEM(a2), five rows in all;
     * an empty list gives only the ad row.
     */
    init {
        items.add(Item(TYPE_SECTION_AD, null))
        for ((i, a) in articles.withIndex()) {
            if (i == 0)
                items.add(Item(TYPE_AUTHOR, a))
            items.add(Item(TYPE_ITEM, a))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_SECTION_AD) {
            val view = inflater.inflate(R.layout.section_item_ad, parent, false)
            return SectionAdVH(view)
        } else if (viewType == TYPE_AUTHOR) {
            val view = inflater.inflate(R.layout.item_opinion_author, parent, false)
            return OpinionAuthorVH(view)
        } else {
            val view = inflater.inflate(R.layout.item_opinion_text, parent, false)
            return OpinionItemTextVH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_SECTION_AD -> {
                (holder as SectionAdVH).bind("/opinion", this.hashCode())
            }
            TYPE_AUTHOR -> {
                (holder as OpinionAuthorVH).bind(items[position].content as TeaserModel)
            }
            TYPE_ITEM -> {
                (holder as OpinionItemTextVH).bind(items[position].content as TeaserModel)
            }
        }
    }
}
