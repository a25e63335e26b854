/*
 * Turns a list of article teasers into a RecyclerView list with one row type. Each teaser is
 * wrapped in an Item tagged VIEW_ITEM and bound through ItemTextFlowVH.
 */
package com.ixdavio.android.section

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH

class LastNewsAdapter(articles : List<TeaserModel>) : RecyclerView.Adapter<ItemVH>() {

    /**
     * Filled once in init, in input order, as a separate list, so later changes to the source list
     * are not reflected.
     */
    val items: ArrayList<Item> = ArrayList()

    init {
        for (m in articles) {
            items.add(Item(VIEW_ITEM, m))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * The view type is ignored, and every row inflates R.layout.item as an ItemTextFlowVH.
     */
    override fun onCreateViewHolder(vg: ViewGroup, type: Int): ItemVH {
        val inflater = LayoutInflater.from(vg.context)

        val v = inflater.inflate(R.layout.item, vg, false)
        return ItemTextFlowVH(v)
    }

    override fun onBindViewHolder(holder: ItemVH, i: Int) {

        val (_, content) = items[i]

        holder.bind(content as TeaserModel)
    }

    data class Item(val type: Int, val content: Any)

    companion object {
        const val VIEW_ITEM = 1
    }

}
