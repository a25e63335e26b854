/*
 * Builds the flat row list for a home-screen RecyclerView from home sections and maps each row
 * type to a view holder and bind call. The constructor turns each non-empty section into rows. The
 * "portada" section is treated as a prioritized list, and every other section becomes a label plus
 * its articles; a partner ad row is then appended. Each row is an Item pairing an integer view
 * type with its content. Ad-reveal data arrives later through setAdReveal, and video and show
 * groups can be inserted or replaced afterwards through videos and shows.
 */
package com.ixdavio.android.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.models.mvp.VideoModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH
import com.ixdavio.android.common.LabelVH
import com.ixdavio.android.models.HomeSection
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.models.PhotogalleryModel
import com.ixdavio.android.utils.AdNative
import com.ixdavio.android.utils.AdScrollerHelper

import java.lang.reflect.Type

class HomeAdapter(sections: List<HomeSection>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
    , AdScrollerHelper.Adapter
{
    // View type ids returned by getItemViewType. Each must differ from the others and from
    // VIEW_FEATURED (0), because onCreateViewHolder and onBindViewHolder choose the holder by
    // comparing against them.
    val VIEW_AD_INTER = 1
    val VIEW_NEWS_CAT = 2
    val VIEW_ITEM = 3
    val VIEW_OPINION = 4
    val VIEW_HTML = 5
    val VIEW_LIVE = 6
    val VIEW_BREAKING = 7
    val VIEW_AD_BS_PARTNER = 8
    val VIEW_AD_BS_NATIVE = 9
    var VIEW_FEATURED = 0
        private set
    // Rows in display order, where list index equals adapter position. Every add or removal must
    // be matched by a notify call, as addOnRange does.
    var items = ArrayList<Item>()

    var click: View.OnClickListener? = null

    //ad scroller
    var adRevealUrl: String? = null
    var adRevealWidth = 0
    var adRevealHeight = 0
    var adRevealClick: View.OnClickListener? = null
    var adRevealStartListener: Runnable? = null

    //ad scroller support
    @set:JvmName("setAdRevealPos")
    var _adRevealPos = -1

    // Sections with null or empty items add no rows, not even a label.
    init {
        for (section in sections) {
            if (section.items != null && section.items.size > 0) {
                if (section.section == "portada") {
                    itemsFromPrioritized(section.items)
                } else {
                    itemsFromCategorized(section)
                }
            }
        }
        // The partner ad row always ends the initial list, even when every section was empty.
        items.add(Item(VIEW_AD_BS_PARTNER, null))
    }

    fun itemsFromPrioritized(elements: List<Any>) {
        // Recorded before anything is added, so the ad-reveal row is only added when this
        // prioritized block starts the list.
        val firstRun = items.size == 0

        for (element in elements) {
            val news = typedFromAny<NewsModel>(element)

            // True for the first row of the list, or for the second when the first is a breaking
            // row, so a leading breaking story does not take the featured slot. With [breaking, a,
            // b], a becomes featured and b a plain item. Only content types not matched above can
            // become featured.
            val firstAdded = items.size == 0 || (items.size == 1 && items[0].type == VIEW_BREAKING)
            items.add(when {
                news.contentType == "html" -> Item(VIEW_HTML, news)
                news.contentType == "live" -> Item(VIEW_LIVE, news)
                news.contentType == "liveVideo" -> Item(VIEW_LIVE, news)
                news.contentType == "breaking" -> Item(VIEW_BREAKING, news)
                firstAdded -> Item(VIEW_FEATURED, news)
                else -> Item(VIEW_ITEM, news)
            })
        }
        //ad scroller
        items.add(Item(VIEW_AD_BS_NATIVE, null))

        if (firstRun) {
            // items.size before the add is the index the reveal row lands at; for example, 5 news
            // rows plus the native ad give position 6.
            _adRevealPos = items.size
            items.add(Item(VIEW_AD_INTER, null))
        }
    }

    // Converts a loosely typed element into T by serializing it with a plain Gson and reading it
    // back with a Gson whose String deserializer trims a single trailing decimal digit. Reified T
    // lets the TypeToken capture the concrete type.
    inline fun <reified T> typedFromAny(any: Any): T {
        // strings like "12.0" are read back as "12"
        val doubleRegex = "^([0-9]*)(\\.[0-9])$".toRegex()
        val doubleDeserializer = object : JsonDeserializer<String> {
            override fun deserialize(element: JsonElement, type: Type, ctx: JsonDeserializationContext): String {
                val jsonString = element.asString
                // Group 1 holds the digits before the dot. Strings that don't match, such as
                // "12.50" with two decimals, are returned unchanged.
                return doubleRegex.find(jsonString)?.groups?.get(1)?.let { jsonString.substring(it.range) } ?: jsonString
            }
        }
        val gson = GsonBuilder().registerTypeAdapter(String::class.java, doubleDeserializer).create()
        val jsonString = Gson().toJson(any)
        val typeToken = object : TypeToken<T>() {}.type
        return gson.fromJson<T>(jsonString, typeToken)
    }

    // Adds a label row holding [section, sectionName], followed by one row per article. Gallery
    // sections produce PhotogalleryModel content and other sections produce NewsModel rows, with
    // opinion pieces given their own view type.
    fun itemsFromCategorized(category: HomeSection) {
        //add category
        items.add(Item(VIEW_NEWS_CAT, arrayOf(category.section, category.sectionName)))

        //add articles in section
        for (article in category.items) {
            var item: Item

            if (category.section == "fotogalerias") {
                val gallery = typedFromAny<PhotogalleryModel>(article)
                item = Item(VIEW_ITEM, gallery)
            } else {
                val news = typedFromAny<NewsModel>(article)
                item =
                    if (news.contentType == "opinion")
                        Item(VIEW_OPINION, news)
                    else
                        Item(VIEW_ITEM, news)
            }

            items.add(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    // VIEW_ITEM has no branch of its own and falls through to the text-flow holder. Both ad types
    // share the same native ad holder setup.
    override fun onCreateViewHolder(vg: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(vg.context)
        when {
            i == VIEW_BREAKING -> return BreakingVH(inflater.inflate(R.layout.item_breaking, vg, false))
            i == VIEW_FEATURED -> return ItemVH(inflater.inflate(R.layout.item_featured, vg, false)).apply { bigPic = true }
            i == VIEW_AD_INTER -> return AdScrollerHelper.AdRevealVH(inflater.inflate(R.layout.home_ad_reveal, vg, false))
            i == VIEW_NEWS_CAT -> return LabelVH(inflater.inflate(R.layout.item_label, vg, false))
            i == VIEW_OPINION -> return ItemOpinionVH(inflater.inflate(R.layout.home_opinion, vg, false))
            i == VIEW_HTML -> return ItemHtmlVH(inflater.inflate(R.layout.home_html, vg, false))
            i == VIEW_LIVE -> return ItemLiveVH(inflater.inflate(R.layout.home_live, vg, false))
            i == VIEW_AD_BS_PARTNER || i == VIEW_AD_BS_NATIVE -> return AdNative(inflater.inflate(R.layout.ad_container, vg, false)).apply {
                    section = "home"
                    targeting["pageType"] = "trunk"
            }
            else -> return ItemTextFlowVH(inflater.inflate(R.layout.item, vg, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val type = getItemViewType(i)
        // Each branch casts holder to the class onCreateViewHolder created for the same type, so
        // the two when blocks must stay in step.
        when {
            type == VIEW_BREAKING ->
                (holder as BreakingVH).bind(items[i].content as NewsModel)

            // Content is tested against VideoModel first, then gallery, then news. Content
            // matching none of these leaves the holder unbound.
            type == VIEW_FEATURED || type == VIEW_ITEM ->
                if (items[i].content is VideoModel) {
                    (holder as ItemVH).bind(items[i].content as VideoModel)
                } else if (items[i].content is PhotogalleryModel) {
                    (holder as ItemVH).bind(items[i].content as PhotogalleryModel)
                } else if (items[i].content is NewsModel) {
                    (holder as ItemVH).bind(items[i].content as NewsModel)
                }

            type == VIEW_OPINION ->
                (holder as ItemOpinionVH).bind(items[i].content as NewsModel)

            type == VIEW_AD_INTER ->
                (holder as AdScrollerHelper.AdRevealVH).bind(adRevealUrl, adRevealWidth, adRevealHeight, adRevealClick, _adRevealPos)

            // The stored array is [section, sectionName]; the label receives the name first and
            // the section second.
            type == VIEW_NEWS_CAT ->
                (holder as LabelVH).bind((items[i].content as Array<String>)[1], (items[i].content as Array<String>)[0], true)

            type == VIEW_HTML ->
                (holder as ItemHtmlVH).bind(items[i].content as NewsModel)

            type == VIEW_LIVE ->
                (holder as ItemLiveVH).bind(items[i].content as NewsModel)

            type == VIEW_AD_BS_PARTNER ->
                (holder as AdNative).bind("brandshare-partner")

            type == VIEW_AD_BS_NATIVE ->
                (holder as AdNative).bind("brandshare-native")
        }
    }

    // Stores the reveal ad's url, size and click handler for the next bind of the reveal row, so
    // size needs at least two entries, width then height. The start listener runs only when the
    // height exceeds 1, and the row is refreshed only once a reveal position exists.
    override fun setAdReveal(size: IntArray, url: String?, click: View.OnClickListener?) {
        adRevealUrl = url
        adRevealWidth = size[0]
        adRevealHeight = size[1]
        adRevealClick = click

        if (adRevealStartListener != null && adRevealHeight > 1)
            adRevealStartListener!!.run()

        if (_adRevealPos > -1)
            notifyItemChanged(_adRevealPos)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class Item(val type: Int, val content: Any?)

    override fun getAdRevealPos() =
        _adRevealPos

    //videos and shows
    var videosRange = (0..0).reversed()
    var showsRange = (0..0).reversed()

    // which 0 selects the videos group and any other value the shows group. An empty list changes
    // nothing, including any group already shown.
    fun addOnRange(which: Int, items: List<VideoModel>, category: Array<String>) {
        if (items.size < 1)
            return

        val range = if (which == 0) videosRange else showsRange

        if (range.count() > 1) {
            // The range runs downward, so removing the highest index first keeps the lower indices
            // valid. range.last is the group's first row.
            for (i in range)
                this.items.removeAt(i)
            notifyItemRangeRemoved(range.last, range.count())
        }

        // A replaced group goes back where it was. A new group is appended after the current last
        // row, which comes after the partner ad.
        val first = if (range.count() > 1) range.last else this.items.size
        this.items.add(first, Item(VIEW_NEWS_CAT, category))

        items.forEachIndexed { i, item ->
            this.items.add(first + 1 + i, Item(VIEW_ITEM, item))
        }

        // The range covers the label plus the items. With first 10 and 3 videos it is 13 downTo
        // 10, count 4, giving notifyItemRangeInserted(10, 4).
        val newRange = (first + items.size) downTo first
        notifyItemRangeInserted(newRange.last, newRange.count())
        // A group further down moves by as many rows as this one gained or lost.
        val shift = newRange.count() - (if (range.count() > 1) range.count() else 0)
        // Replacing a 4-row group with 6 rows gives shift 2, so the other group moves down by 2 if
        // it lies below first. A group above first keeps its indices.
        if (which == 0 && showsRange.count() > 1 && showsRange.last > first)
            showsRange = (showsRange.first + shift) downTo (showsRange.last + shift)
        if (which != 0 && videosRange.count() > 1 && videosRange.last > first)
            videosRange = (videosRange.first + shift) downTo (videosRange.last + shift)
        if (which == 0)
            videosRange = newRange
        else
            showsRange = newRange
    }

    fun videos(items: List<VideoModel>) =
        addOnRange(0, items, arrayOf("videos", "Videos"))

    fun shows(items: List<VideoModel>) =
        addOnRange(1, items, arrayOf("/videos/programas", "Programas"))
}
