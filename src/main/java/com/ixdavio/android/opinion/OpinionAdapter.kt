/*
 * Feeds a RecyclerView with a list of opinion teasers, with one section ad row placed ahead of the
 * articles. The constructor builds the row list once, tagging each row with a view type.
 * onCreateViewHolder inflates an ad layout or an opinion item layout by that type.
 * onBindViewHolder casts the holder to match the type and binds it.
 */
package com.ixdavio.android.opinion

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.common.SectionAdVH

class OpinionAdapter(articles: List<TeaserModel>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	companion object {
		const val TYPE_SECTION_AD = 0
		const val TYPE_ITEM = 1
	}

	data class Item(val type: Int, val content: Any?)
	val items = ArrayList<Item>()
	init {
		// The first row is always the section ad slot
		items.add(Item(TYPE_SECTION_AD, null))
		/**
		 * Because the ad row comes first, article i ends up at adapter position i + 1.
		 */
		articles.forEach { items.add(Item(TYPE_ITEM, it)) }
	}

	override fun getItemCount(): Int = items.size
	override fun getItemViewType(position: Int): Int = items[position].type

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		if(viewType == TYPE_SECTION_AD) {
			return SectionAdVH(inflater.inflate(R.layout.section_item_ad, parent, false))
		}
		return OpinionItemVH(inflater.inflate(R.layout.item_opinion, parent, false))
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when(getItemViewType(position)) {
			// The ad holder receives the "/opinion" path together with this adapter's own
			// hashCode.
			TYPE_SECTION_AD -> (holder as SectionAdVH).bind("/opinion", hashCode())
			TYPE_ITEM -> (holder as OpinionItemVH).bind(items[position].content as TeaserModel)
		}
	}
}
