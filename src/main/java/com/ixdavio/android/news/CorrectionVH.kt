/*
 * Binds one correction or clarification notice into a row. The constructor finds the label and
 * content views once and sets their italic fonts, so bind only pushes data and can rerun on a
 * recycled holder. Bind picks the label text, gives the label a ContentElementText.Line background
 * in the given color and sets the notice text.
 */
package com.ixdavio.android.news

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.Correction
import com.ixdavio.android.R
import com.ixdavio.android.views.ContentElementText
import android.view.View

class CorrectionVH (v: View) : RecyclerView.ViewHolder(v) {
    val label: TextView = v.findViewById(R.id.label)
    val content: TextView = v.findViewById(R.id.content)

    init {
        // apply font overrides
        label.typeface = Typefaces.get(v.context, "RudeSlab-MediumItalic.otf")
        content.typeface = Typefaces.get(v.context, "RudeSlab-LightItalic.otf")
    }

    fun bind(correction: Correction, color: Int) {
        // Only a type of exactly "correction" picks the correction label; any other value, null
        // included, shows the clarification label.
        val labeltext = itemView.context.getString(if (correction.type == "correction")
            R.string.news_item_correction else R.string.news_item_clarification)
        // Converts 2dp to whole pixels, truncating: at density 1.75 it is 3.5, so 3 px; at density
        // 3.0 it is 6 px.
        val thickness = (2.0f * itemView.context.resources.displayMetrics.density).toInt()
        label.background = ContentElementText.Line(color, thickness)
        label.text = labeltext
        content.text = correction.text
    }
}
