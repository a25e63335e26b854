/*
 * Builds the item list for a video screen and turns each entry into a row view. The constructor
 * seeds the list with a top row and an optional related-link row, then fetches two recommendation
 * feeds one after the other, each appending a header plus up to four items and notifying the
 * adapter. Every Element pairs a view-type constant with its payload, which onCreateViewHolder and
 * onBindViewHolder dispatch on. Binding the top row keeps a reference to its video web view, which
 * stopPlayback later pauses.
 */
package com.ixdavio.android.video

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.helpers.AltetraWidgetHelper
import com.ralsabex.nativecore.helpers.OutbrainHelper
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ralsabex.nativecore.video.VideoWebView
import com.outbrain.OBSDK.Entities.OBRecommendation
import com.outbrain.OBSDK.Outbrain
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH
import com.ixdavio.android.common.OutbrainItemVH
import com.ixdavio.android.news.HeaderViewHolder
import com.ixdavio.android.utils.General
import com.ixdavio.android.views.InternalRecommendationHeaderVH
import com.ixdavio.android.views.OutbrainHeaderVH

/**
 * Adapter class for the video RecyclerView.
 * */
class VideoAdapter constructor(
        val video: VideoModel,
        context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An element for the recycler view.
     * */
    class Element(val type: Int, val content: Any?)

    /**
     * The view types.
     * */
    val VIEW_TOP = 0
    /**
     * Types are matched by value in getItemViewType, onCreateViewHolder and onBindViewHolder, so
     * each constant must stay distinct.
     */
    val VIEW_REC_HEADER = 2
    val VIEW_REC_ITEM = 3
    val VIEW_OB_HEADER = 4
    val VIEW_OB_ITEM = 5
    val VIEW_RELATED_LINK = 6

    /**
     * The list elements.
     * */
    val items = ArrayList<Element>()

    /**
     * The main video web view.
     * */
    var mainVideoWebview: VideoWebView? = null

    /**
     * Main constructor.
     * */
    init {
        // The top row is always at position 0, so later inserts can compute their positions from
        // the list size.
        items.add(Element(VIEW_TOP, null))
        if (RelatedLinkVH.hasRelatedLink(video)) {
            items.add(Element(VIEW_RELATED_LINK, null))
        }
        // Live videos are matched against a fixed listing page URL, others against the video's own
        // site URL; the same URL is reused for both recommendation requests.
        val url = if (video.is_live) "http://www.newsportal.example/videos/" else video.siteUrl("https://www.newsportal.example")
        val widgetId = context.getString(R.string.altetra_widget_videos)
        // The Outbrain request starts only inside the Altetra callback, so Outbrain rows are always
        // appended after any recommendation rows and never between them.
        AltetraWidgetHelper(widgetId, url).fetch(object : AltetraWidgetHelper.Listener {
            override fun onComplete(recs: ArrayList<AltetraWidgetHelper.WidgetResponse.Item>) {
                // Keeps at most four entries whose URL passes General.isValidRecommendation, in
                // their original order; an empty input leaves this empty because the loop never
                // runs.
                val validRecs: ArrayList<AltetraWidgetHelper.WidgetResponse.Item> = ArrayList()
                for (i in recs.indices) {
                    val item = recs[i]
                    if (General.isValidRecommendation(item.url)) {
                        validRecs.add(item)
                    }
                    // Stops once four valid entries are collected or the last input entry has been
                    // checked, so later entries are never examined.
                    if (validRecs.size == 4 || i == recs.lastIndex) break
                }
                if (validRecs.isNotEmpty()) {
                    items.add(Element(VIEW_REC_HEADER, null))
                    for (item in validRecs) {
                        items.add(Element(VIEW_REC_ITEM, item))
                    }
                    // The start is the header's index: with two prior rows and three valid items
                    // the size is 6, so 6 - 3 - 1 = 2 and four rows are announced.
                    notifyItemRangeInserted(items.size - validRecs.size - 1, validRecs.size + 1)
                }
                val outbrainApi = context.getString(R.string.key_outbrain_widget)
                val listener = object : OutbrainHelper.Listener {
                    override fun onFetch(rec: ArrayList<OBRecommendation>) {
                        val validRecs: ArrayList<OBRecommendation> = ArrayList()
                        for (i in rec.indices) {
                            val item = rec[i]
                            if (General.isValidRecommendation(Outbrain.getUrl(item))) {
                                validRecs.add(item)
                            }
                            // Same four-item cap as the Altetra list, applied to Outbrain results
                            // whose URL passes the same validity check.
                            if (validRecs.size == 4 || i == rec.lastIndex) break
                        }
                        // Taken before appending, so the new rows start at lastIndex + 1 and their
                        // count is the growth in size.
                        val lastIndex = items.size - 1
                        if (validRecs.isNotEmpty()) {
                            items.add(Element(VIEW_OB_HEADER, null))
                            for (item in validRecs) {
                                items.add(Element(VIEW_OB_ITEM, item))
                            }
                            notifyItemRangeInserted(lastIndex + 1, items.size - lastIndex - 1)
                        }
                    }
                }
                // Runs even when no rows were added above, so the second feed does not depend on
                // the first returning valid items.
                OutbrainHelper.recommendations(url, outbrainApi, listener)
            }
        })
    }

    /**
     * Returns the item count.
     * */
    override fun getItemCount(): Int = items.size

    /**
     * Returns the view type.
     * */
    override fun getItemViewType(position: Int) = items[position].type

    /**
     * Creates the view holder.
     * */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // VIEW_OB_HEADER has no branch of its own and falls through to the final else, as would
        // any unknown type.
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
        } else if (viewType == VIEW_RELATED_LINK) {
            val view = inflater.inflate(R.layout.item_mvp_related_link, parent, false)
            return RelatedLinkVH(view)
        } else {
            val view = inflater.inflate(R.layout.news_outbrain_header, parent, false)
            return OutbrainHeaderVH(view)
        }
    }

    /**
     * Binds the view holder.
     * */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows need no binding, so only the top, item and related-link types are handled
        // here.
        when(getItemViewType(position)) {
            VIEW_TOP -> {
                val header = (holder as HeaderViewHolder)
                // Audio autoplay is enabled before bind, and the view is stored so stopPlayback
                // can reach it.
                header.mainAsset.video.enableAudioAutoPlay()
                header.bind(video)
                mainVideoWebview = header.mainAsset.video
            }

            // The payload cast must match the type set when the row was added: widget items here,
            // Outbrain recommendations for VIEW_OB_ITEM.
            VIEW_REC_ITEM -> {
                (holder as ItemVH).bind(items[position].content as AltetraWidgetHelper.WidgetResponse.Item)
            }

            VIEW_OB_ITEM -> {
                (holder as OutbrainItemVH).bind(items[position].content as OBRecommendation, video.siteUrl("https://www.newsportal.example"))
            }

            VIEW_RELATED_LINK -> {
                (holder as RelatedLinkVH).bind(video)
            }
        }
    }

    /**
     * Stops the playback on this adapter.
     * */
    fun stopPlayback() {
        // Does nothing if the top row has not been bound yet or the view has no script interface.
        mainVideoWebview?.js?.pause()
    }

    /**
     * Returns true when the item should fill the available space.
     * */
    fun isFullSpan(position: Int) = getItemViewType(position) != VIEW_OB_ITEM
}
