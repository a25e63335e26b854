/*
 * Fills a list row with one related video that is loaded by id. bind stores the id in the item
 * view's tag before the request starts. Each callback compares its id against that tag, so a reply
 * for an earlier id is dropped once the holder has been rebound to another one. A body hides the
 * spinner and is handed to the text-flow item; a failure or a null body hides the whole row.
 */
package com.ixdavio.android.news

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.Mvp
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.R
import com.ixdavio.android.common.ItemTextFlowVH

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RelatedVideoVH(v: View) : RecyclerView.ViewHolder(v) {
    val progress: View = v.findViewById(R.id.progress)
    val item = ItemTextFlowVH(v.findViewById(R.id.item_layout))

    fun bind(id: Int) {
        // Binding the same id again returns before a second request is made.
        if (id.equals(itemView.getTag())) return // re-binding not needed
        itemView.tag = id // track binding
        // The row is made visible again because an earlier failure for another id may have hidden
        // it.
        itemView.visibility = View.VISIBLE

        Mvp().api(itemView.context).video(id, "categories").enqueue(object : Callback<VideoModel> {
            override fun onFailure(call: Call<VideoModel>, t: Throwable) {
                t.printStackTrace()
                if (id != itemView.tag) return // the holder is bound to another id now
                itemView.visibility = View.GONE
            }

            override fun onResponse(call: Call<VideoModel>, response: Response<VideoModel>) {
                if (id != itemView.tag) return // the holder is bound to another id now
                response.body()?.let {
                    progress.visibility = View.GONE
                    item.bind(it)
                } ?: onFailure(call, Exception("null response received"))
            }
        })
    }
}
