/*
 * Adapts a list of teasers for a RecyclerView. Each teaser is wrapped in an Item of type
 * VIEW_ITEM, built once in init. Every position is inflated from the same item layout into an
 * ItemTextFlowVH. Binding casts the stored content back to TeaserModel.
 */
package com.ixdavio.android.tag

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH

class TagListAdapter(articles: List<TeaserModel>) : RecyclerView.Adapter<ItemVH>() {
    companion object {
        const val VIEW_ITEM = 1
    }

    data class Item(
        val type: Int,
        val content: Any
    )

    /**
     * A new list is filled from the constructor argument, so later changes to that argument do not
     * reach the adapter.
     */
    val items : ArrayList<Item> = arrayListOf()

    init {
        articles.forEach {
            items.add(
                Item(
                    type = VIEW_ITEM,
                    content = it
                )
            )
        }
    }

    override fun getItemCount() : Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * The view type is ignored, because every Item is created with VIEW_ITEM.
     */
    override fun onCreateViewHolder(vg: ViewGroup, type: Int): ItemVH {
        return ItemTextFlowVH(
            LayoutInflater.from(vg.context).inflate(
                R.layout.item, vg, false
            )
        )
    }

    /**
     * The cast holds because init stores only TeaserModel values as content.
     */
    override fun onBindViewHolder(holder: ItemVH, i: Int) {
        holder.bind(
            items[i].content as TeaserModel
        )
    }
}
