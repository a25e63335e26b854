/*
 * Shows a news item's embed code in an HTML content view, hiding the view when there is none.
 */
package com.ixdavio.android.home

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.ixdavio.android.R
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.views.ContentElementHtml

class ItemHtmlVH(v: View)
    : RecyclerView.ViewHolder(v) {

    val html: ContentElementHtml = v.findViewById(R.id.html)

    /**
     * The tag caches the last embed code, using "" for none, so rebinding the same code skips
     * update. A repeated null bind keeps the view hidden.
     */
    fun bind(news: NewsModel) {
        val newTag = news.embedCode ?: ""
        if (itemView.tag == newTag)   //same embed code? return
            return

        itemView.tag = newTag

        if (news.embedCode != null) {
            html.visibility = View.VISIBLE
            val json = Gson().toJson(ContentElementHtml.Model(news.embedCode!!))
            html.update(json)
        } else {
            html.visibility = View.GONE
        }
    }
}
