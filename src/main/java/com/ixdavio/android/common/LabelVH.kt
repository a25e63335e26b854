/*
 * Binds a section header row: the label text, both side bars colored by the section, an optional
 * section ad, and a tap that opens the section screen.
 */
package com.ixdavio.android.common

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.section.Section

class LabelVH(v: View): RecyclerView.ViewHolder(v) {

    val label = v.findViewById(R.id.label) as TextView
    val left = v.findViewById(R.id.left) as View
    val right = v.findViewById(R.id.right) as View
    val sectionAdHolder = SectionAdVH(v.findViewById(R.id.section_ad_root))

    init {
        label.typeface = Typefaces.get(itemView.context, "Rude-Bold.otf")
    }

    fun bind(text: String, sectionId: String, showSectionAd: Boolean = false) {
        label.text = text

        // Video and photogallery ids are cut to their last path segment for the color lookup, so
        // "/videos/sports" is colored as "/sports".
        NewsModel(section_id = if (sectionId.startsWith("/videos") || sectionId.startsWith("/photogalleries"))
                               "/${sectionId.split("/").last()}"
                           else
                               sectionId)
                .sectionColor(itemView.context)
                .also {
                    left.setBackgroundColor(it)
                    right.setBackgroundColor(it)

                }

        if (showSectionAd) {
            sectionAdHolder.bind(sectionId, hashCode(), null)
        }

        // An empty id clears the listener, so a recycled row keeps no earlier section's click.
        if (sectionId.isEmpty()) {
            itemView.setOnClickListener(null)
        } else {
            itemView.setOnClickListener { v -> v.context.startActivity(intentForSection(v.context, sectionId)) }
        }
    }

    /**
     * Only the bare ids "fotogalerias" and "videos" gain a leading slash. Any id starting with
     * "/opinion", such as "/opinion/columnas", opens "/opinion" with the full id as subsection.
     * Other ids pass through unchanged.
     */
    fun intentForSection(context: Context, sectionId: String): Intent {
        return if ("fotogalerias" == sectionId) {
            Intent(context, Section::class.java).apply {
                putExtra("section", "/fotogalerias")
            }
        } else if ("videos" == sectionId) {
            Intent(context, Section::class.java).apply {
                putExtra("section", "/videos")
            }
        } else if (sectionId.startsWith("/opinion")) {
            Intent(context, Section::class.java).apply {
                putExtra("section", "/opinion")
                putExtra("subsection", sectionId)
            }
        } else {
            Intent(context, Section::class.java).apply {
                putExtra("section", sectionId)
            }
        }
    }
}
