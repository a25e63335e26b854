package com.ixdavio.android.news

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.models.arc.ContentElementModel
import com.google.gson.Gson
import com.ixdavio.android.R
import com.ixdavio.android.views.ContentElementView

class ContentElementVH (v: View) : RecyclerView.ViewHolder(v) {
    val root = v.findViewById<ViewGroup>(R.id.root)

    fun fail() {
        // Height 0 hides the row but keeps it in the adapter. bind restores WRAP_CONTENT once a
        // view is built.
        root.layoutParams.height = 0
    }

    fun bind(content: Any, color: Int) {
        // skip if already bound to the same content
        val json = Gson().toJson(content)
        // The tag holds the JSON of the last bound element. Equal JSON keeps the existing child
        // view, so rebinding the same content does no rebuilding.
        if (root.tag == json) return
        root.removeAllViews()
        root.tag = json

        // build the view matching the element type
        val element = Gson().fromJson(json, ContentElementModel::class.java)
        val elementView = if (element != null) {
            ContentElementView.forType(itemView.context, element.type, element.subtype ?: "")
        } else {
            null
        }
        elementView?.apply {
            this.color = color
            update(json)
            root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            root.addView(this)
        } ?: run {
            // no view for this element; collapse the view to save space.
            fail()
        }
    }
}
