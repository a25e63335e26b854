/*
 * Builds the multimedia section list for photo galleries or videos. The two companion factories
 * flatten section models into an ordered items list, which the adapter then renders. Each Item
 * pairs a view type with untyped content whose class depends on that type, so onCreateViewHolder
 * picks layout and holder from the type and onBindViewHolder casts both back. Both factories put a
 * section ad first, then a featured entry when one is available, then each section's label
 * followed by its entries.
 */
package com.ixdavio.android.section

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH
import com.ixdavio.android.common.LabelVH
import com.ixdavio.android.common.SectionAdVH
import com.ixdavio.android.models.PhotogalleryModel
import com.ixdavio.android.models.PhotogallerySectionModel
import com.ixdavio.android.models.VideoSectionModel

class MultimediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Populated only by the factory methods, and row order is display order. The content class of
     * each entry must match what onBindViewHolder expects for its type.
     */
    val items: ArrayList<Item> = ArrayList()

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(vg: ViewGroup, type: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(vg.context)

        return when (type) {
            VIEW_FEATURED -> {
                val view = inflater.inflate(R.layout.item_featured, vg, false)
                val vh = ItemVH(view)
                // Featured rows use ItemVH with a larger layout and bigPic switched on.
                vh.bigPic = true
                vh
            }
            VIEW_SECTION_AD -> {
                val view = inflater.inflate(R.layout.section_item_ad, vg, false)
                SectionAdVH(view)
            }
            VIEW_NEWS_CAT -> {
                val view = inflater.inflate(R.layout.item_label, vg, false)
                LabelVH(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item, vg, false)
                ItemTextFlowVH(view)
            }
        }

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        when (getItemViewType(i)) {
            VIEW_FEATURED -> {

                val featured = holder as ItemVH
                // Only photogallery and video content are bound; content of any other class is not
                // bound.
                if (items[i].content is PhotogalleryModel) {
                    featured.bind(items[i].content as PhotogalleryModel)
                } else if (items[i].content is VideoModel) {
                    featured.bind(items[i].content as VideoModel)
                }

            }
            VIEW_ITEM -> {
                val item = holder as ItemTextFlowVH
                if (items[i].content is PhotogalleryModel) {
                    item.bind(items[i].content as PhotogalleryModel)
                } else if (items[i].content is VideoModel) {
                    item.bind(items[i].content as VideoModel)
                }
            }
            VIEW_NEWS_CAT -> {
                val label = holder as LabelVH
                val content = items[i].content
                // Label content is a two-element array holding the path and then the name, but
                // bind receives the name first, then the path, then false.
                val pathAndName = content as Array<String>
                label.bind(pathAndName[1], pathAndName[0], false)
            }
            VIEW_SECTION_AD -> {
                val ad = holder as SectionAdVH
                val content = items[i].content
                ad.bind(content as String, hashCode())
            }
        }

    }

    /**
     * Pairs a view type constant with its content: a model for featured and item rows, a path/name
     * array for labels, and a section string for ads.
     */
    class Item(val type: Int, val content: Any)

    companion object {

        const val VIEW_FEATURED = 0
        const val VIEW_NEWS_CAT = 1
        const val VIEW_ITEM = 2
        const val VIEW_SECTION_AD = 3

        /**
         * Creates a multimedia adapter out of a list of photogalleries.
         * Interleaves extra photogalleries from other sections under subheadings.
         */
        @JvmStatic
        fun fromPhotogalleries(elements: List<PhotogallerySectionModel>): MultimediaAdapter {
            val adapter = MultimediaAdapter()

            // Row 0 is always the section ad, keyed with the section string.
            adapter.items.add(MultimediaAdapter.Item(MultimediaAdapter.VIEW_SECTION_AD, "fotogalerias"))

            // Holds the id of the featured gallery so the loop below can skip it instead of
            // showing it twice.
            var included = ""

            // Only the first section with id portada supplies the featured row. With no such
            // section, or an empty one, no featured row is added.
            val mainSection = elements.firstOrNull { it.section_id == "portada" }

            if (mainSection != null) {
                if(mainSection.items.size > 0) {
                    included = mainSection.items[0].id
                    adapter.items.add(MultimediaAdapter.Item(MultimediaAdapter.VIEW_FEATURED, mainSection.items[0]))
                }
            }

            // Every other non-empty section adds a label whose path joins the prefix to the
            // section id, followed by its galleries except the featured one. For example, portada
            // [g1] and deportes [g1, g2] yield ad, featured g1, label, g2.
            for (s in elements.filter { it.section_id != "portada" }) {
                if (s.items.size > 0) {
                    adapter.items.add(
                        Item(
                            MultimediaAdapter.VIEW_NEWS_CAT,
                            arrayOf("/photogalleries" + s.section_id, s.section_name)
                        )
                    )
                } else {
                    continue
                }

                for (i in 0 until s.items.size) {
                    if(s.items[i].id != included) {
                        adapter.items.add(Item(MultimediaAdapter.VIEW_ITEM, s.items[i]))
                    }
                }
            }


            return adapter
        }

        /**
         * Sections with null or empty items are skipped. The first usable section supplies the
         * featured video from its first item. If that section has more videos, it also adds a
         * label with the path from its second item, followed by items 2 onward. Each later section
         * adds a label from its first item plus all its videos. For example, A [a1, a2, a3], B []
         * and C [c1] give ad, featured a1, label A, a2, a3, label C, c1.
         */
        @JvmStatic
        fun fromVideoSections(elements: List<VideoSectionModel>): MultimediaAdapter {

            val adapter = MultimediaAdapter()

            adapter.items.add(Item(MultimediaAdapter.VIEW_SECTION_AD, "videos"))

            for (s in elements) {

                if(s.items == null) {
                    continue
                }

                if(s.items.size <= 0) {
                    continue
                }

                // A size of 1 means only the ad has been added, which marks the first usable
                // section. If that section has one video, it gets no label, and the next section
                // takes the else branch because the size is then 2.
                if (adapter.items.size == 1) {
                    adapter.items.add(Item(MultimediaAdapter.VIEW_FEATURED, s.items[0]))

                    if(s.items.size > 1) {
                        adapter.items.add(Item(MultimediaAdapter.VIEW_NEWS_CAT, arrayOf(s.items[1].parentVanityUrl(), s.name)))
                        for (i in 1 until s.items.size) {
                            adapter.items.add(Item(MultimediaAdapter.VIEW_ITEM, s.items[i]))
                        }
                    }
                } else {
                    adapter.items.add(Item(MultimediaAdapter.VIEW_NEWS_CAT, arrayOf(s.items[0].parentVanityUrl(), s.name)))
                    for (i in s.items) {
                        adapter.items.add(Item(MultimediaAdapter.VIEW_ITEM, i))
                    }
                }
            }

            return adapter
        }

    }

}
