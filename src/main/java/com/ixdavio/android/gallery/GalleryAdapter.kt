/*
 * Feeds a two-column gallery list whose rows are kept as typed elements in one list: the view type
 * picks the layout and holder, and the element's content is cast back to its recommendation type
 * when bound. The header row is added at construction, and two chained asynchronous fetches append
 * rows to that same list and notify the inserted ranges, so the item count grows after the adapter
 * is attached. isFullSpan exposes the row type to the layout manager's span lookup.
 */
package com.ixdavio.android.gallery

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.helpers.AltetraWidgetHelper
import com.ralsabex.nativecore.helpers.OutbrainHelper
import com.outbrain.OBSDK.Entities.OBRecommendation
import com.ixdavio.android.R
import com.ixdavio.android.activities.PhotoGallery
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH
import com.ixdavio.android.common.OutbrainItemVH
import com.ixdavio.android.models.PhotogalleryDetailModel
import com.ixdavio.android.news.HeaderViewHolder
import com.ixdavio.android.views.InternalRecommendationHeaderVH
import com.ixdavio.android.views.OutbrainHeaderVH

/**
 * Builds the list as the header first, then up to three Altetra items, then up to four Outbrain
 * items. Recommendations are appended as their fetches finish.
 */
class GalleryAdapter(val gallery: PhotogalleryDetailModel, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val VIEW_TOP = 0
    val VIEW_REC_HEADER = 2
    val VIEW_REC_ITEM = 3
    val VIEW_OB_HEADER = 4
    val VIEW_OB_ITEM = 5

    /**
     * One row: type is one of the VIEW_ constants, and content holds the recommendation for item
     * rows or null for header rows.
     */
    class Element(val type: Int, val content: Any?)

    val items = ArrayList<Element>()

    init {
        items.add(Element(VIEW_TOP, null))

        val id = context.getString(R.string.altetra_widget_galleries)
        AltetraWidgetHelper(id, gallery.url).fetch(object : AltetraWidgetHelper.Listener {
            override fun onComplete(recs: ArrayList<AltetraWidgetHelper.WidgetResponse.Item>) {
                if (recs.size > 0) {
                    items.add(Element(VIEW_REC_HEADER, null))
                    // At most three internal recommendations
                    val limit = Math.min(2, recs.size - 1)
                    // limit is the last index to copy: with 5 recs it is 2, taking indices 0 to 2;
                    // with 1 rec it is 0, taking only the first.
                    for (idx in 0..limit) {
                        val rec = recs[idx]
                        items.add(Element(VIEW_REC_ITEM, rec))
                    }
                    // At this point the list holds the top header, the recommendation header and
                    // the copied items, so items.size - 1 rows were inserted starting at position
                    // 1.
                    notifyItemRangeInserted(1, items.size - 1)
                }
                // Outbrain is fetched only after Altetra completes, so its rows always follow the
                // internal recommendations.
                OutbrainHelper.recommendations(gallery.url, context.getString(R.string.key_outbrain_widget), object : OutbrainHelper.Listener {
                    override fun onFetch(rec: ArrayList<OBRecommendation>) {
                        // An empty Outbrain result adds neither a header nor any rows.
                        if (rec.size < 1) {
                            return
                        }
                        // Trims the fetched list itself down to its first four entries.
                        while (rec.size > 4) {
                            rec.removeAt(rec.size - 1)
                        }
                        items.add(Element(VIEW_OB_HEADER, null))
                        for (element in rec) {
                            items.add(Element(VIEW_OB_ITEM, element))
                        }
                        // The start is counted back from the end, so it holds whether or not
                        // Altetra rows were added: with the top header, recommendation header and
                        // 3 items (5 rows) plus 1 header and 4 Outbrain items, size is 10 and the
                        // range is 5 rows from position 5.
                        notifyItemRangeInserted(items.size - rec.size - 1, rec.size + 1)
                    }
                })
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == VIEW_TOP) {
            val view = inflater.inflate(R.layout.list_news_header, parent, false)
            return HeaderViewHolder(view)
        } else if (viewType == VIEW_REC_HEADER) {
            val view = inflater.inflate(R.layout.news_recommended_header, parent, false)
            return InternalRecommendationHeaderVH(view)
        } else if (viewType == VIEW_REC_ITEM) {
            val view = inflater.inflate(R.layout.item, parent, false)
            return ItemTextFlowVH(view)
        } else if (viewType == VIEW_OB_ITEM) {
            val view = inflater.inflate(R.layout.item_outbrain, parent, false)
            return OutbrainItemVH(view)
        } else {
            // VIEW_OB_HEADER, and any other unmatched type, falls through to the Outbrain header
            // layout.
            val view = inflater.inflate(R.layout.news_outbrain_header, parent, false)
            return OutbrainHeaderVH(view)
        }
    }

    /**
     * Header rows of either recommendation block need no binding. Tapping the main asset of the
     * top row opens PhotoGallery with this gallery's id under "gallery_id".
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == VIEW_TOP) {
            (holder as HeaderViewHolder).let {
                it.bind(gallery)
                it.mainAsset.setOnClickListener { v ->
                    val context = v.context
                    val i = Intent(v.context, PhotoGallery::class.java)
                    i.putExtra("gallery_id", gallery.id)
                    context.startActivity(i)
                }
            }
        }
        else if (type == VIEW_REC_ITEM) {
            val item = items[position].content as AltetraWidgetHelper.WidgetResponse.Item
            (holder as ItemVH).bind(item)
        }
        else if (type == VIEW_OB_ITEM) {
            val item = items[position].content as OBRecommendation
            (holder as OutbrainItemVH).bind(item, gallery.url)
        }
    }

    /**
     * Only Outbrain item rows share a row with a neighbour; the fragment's span lookup gives every
     * other type both columns.
     */
    fun isFullSpan(position: Int): Boolean {
        val type = getItemViewType(position)
        return type != VIEW_OB_ITEM
    }
}
