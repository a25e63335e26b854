/*
 * Flattens a list of teasers into typed rows for a RecyclerView. The first row is an optional
 * section ad, built from the first teaser's primary section id. Next comes the first teaser as a
 * featured row, then every other teaser as a plain item row. Rows are built once in the
 * constructor, so later changes to the input list do not show. getItemViewType reads each row's
 * tag, onCreateViewHolder picks a layout and holder for that tag, and onBindViewHolder casts the
 * row content to match.
 */
package com.ixdavio.android.section

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH
import com.ixdavio.android.common.SectionAdVH

class SectionAdapter(list: List<TeaserModel>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * content is a TeaserModel for featured and item rows and a section id String for the ad row;
     * the casts in onBindViewHolder depend on this pairing.
     */
    data class Item(val viewType: Int, val content: Any)

    val items = ArrayList<Item>()

    /**
     * An empty input leaves items empty, so getItemCount returns 0; three teasers whose first has
     * a primary section give four rows: ad, featured, item, item.
     */
    init {
        if (list.size >= 1) {
            list[0].primarySection?.let {
                items.add(Item(VIEW_SECTION_AD, it.id))
            }
            items.add(Item(VIEW_FEATURED, list[0]))
            for (i in 1 until list.size) {
                items.add(Item(VIEW_ITEM, list[i]))
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any tag other than featured or section ad, VIEW_ITEM included, falls through to the
        // plain item layout.
        return when (viewType) {
            VIEW_FEATURED -> inflater.inflate(R.layout.item_featured, parent, false).let {
                ItemVH(it).apply {
                    bigPic = true
                    origin = "Section"
                }
            }
            VIEW_SECTION_AD -> inflater.inflate(R.layout.section_item_ad, parent, false).let {
                SectionAdVH(it)
            }
            else -> inflater.inflate(R.layout.item, parent, false).let {
                ItemTextFlowVH(it).apply {
                    origin = "Section"
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_FEATURED,
            VIEW_ITEM -> (holder as ItemVH).bind(items[position].content as TeaserModel)
            // The ad holder receives the section id together with this adapter's hashCode.
            VIEW_SECTION_AD -> (holder as SectionAdVH).bind(items[position].content as String, hashCode())
        }
    }

    /**
     * The values only need to differ from one another.
     */
    companion object {
        const val VIEW_FEATURED = 1
        const val VIEW_ITEM = 3
        const val VIEW_SECTION_AD = 4
    }

}
