/*
 * Shows a gallery as a two-column RecyclerView with an inline ad. The hosting activity sets
 * gallery before the fragment is added; onViewCreated finds the list, and onActivityCreated then
 * builds the adapter, grid layout and ad through ui, so a fragment with no gallery set leaves the
 * list without an adapter.
 */
package com.ixdavio.android.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavio.android.R
import com.ixdavio.android.models.PhotogalleryDetailModel
import com.ixdavio.android.utils.Ad

class GalleryFragment : Fragment() {
    lateinit var recycler: RecyclerView
    var gallery: PhotogalleryDetailModel? = null

    companion object {
        const val ARG_JSON = "gallery_fragment_json"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler_with_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler = view.findViewById(R.id.list)
        recycler.setHasFixedSize(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        gallery?.let {
            ui(it)
        }
    }

    fun ui(gallery: PhotogalleryDetailModel) {
        // activity!! throws if the fragment is not attached when ui runs.
        val adapter = GalleryAdapter(gallery, activity!!)
        val layoutManager = GridLayoutManager(activity, 2)
        // Outbrain items take one column, everything else spans both
        layoutManager.setSpanSizeLookup(object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With four Outbrain items this lays them out as two rows of two.
                return if (adapter.isFullSpan(position)) 2 else 1
            }
        })
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter

        // The ad is loaded only if the view contains ad_inline_layout; its section comes from the
        // gallery's categoria_id.
        view?.findViewById<View>(R.id.ad_inline_layout)?.let { layout ->
            val section = Ad.parseSection(gallery.categoria_id)
            val ad = Ad(layout)
            ad.setSection(section)
                    .setContentId(gallery.id)
                    .setContentType("gallery")
                    .setReferred("internal")
                    .setPageType("leaf")
                    .load()
        }
    }
}
