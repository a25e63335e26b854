/*
 * Shows an editor's note as formatted text in a row, with the italic font applied once when the
 * holder is built.
 */
package com.ixdavio.android.news

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R

class EditorNoteVH (v: View) : RecyclerView.ViewHolder(v) {
    val text = v.findViewById<TextView>(R.id.text)

    init {
        // apply font overrides
        text.typeface = Typefaces.get(v.context, "RudeSlab-MediumItalic.otf")
    }

    fun bind(note: String) {
        // Parses the note as HTML so its markup renders as styling instead of showing as raw tags.
        text.text = Html.fromHtml(note)
    }
}
