/*
 * Fills a list row with an article's headline in a slab typeface and a bullet tinted with the
 * article's color. A tap opens a gallery screen or a news screen for that article by id.
 */
package com.ixdavio.android.common

import android.content.Intent
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R
import com.ixdavio.android.activities.News
import com.ixdavio.android.gallery.Gallery
import com.ixdavio.android.models.PHArticleModel

class BulletVH(v: View) : RecyclerView.ViewHolder(v) {
    val title = v.findViewById(R.id.title) as TextView
    val bullet = v.findViewById(R.id.bullet) as ImageView

    init {
        title.typeface = Typefaces.get(v.context, "RudeSlab-Bold.otf")
    }

    fun bind(article: PHArticleModel) {
        title.text = article.headline

        // SRC_IN keeps the bullet's shape but paints all of it in the article color.
        bullet.setColorFilter(article.color(itemView.context), PorterDuff.Mode.SRC_IN)

        // Only the exact content type "gallery" goes to Gallery, under the extra key "gallery_id".
        // Every other type opens News under "id".
        val mIntent = if (article.contentType == "gallery") {
            Intent(itemView.context, Gallery::class.java).apply {
                putExtra("gallery_id", article.id)
            }
        } else {
            Intent(itemView.context, News::class.java).apply {
                putExtra("id", article.id)
            }
        }
        // The intent is built on each bind and the listener replaced, so a recycled holder opens
        // the article it was last bound to.
        itemView.setOnClickListener { it.context.startActivity(mIntent) }
    }
}
