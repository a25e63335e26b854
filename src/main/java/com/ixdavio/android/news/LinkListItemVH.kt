/*
 * Renders one numbered entry of a link list: a colored oval badge with its position, an optional
 * title, an image with an optional caption, an optional description, and a click that opens the
 * item's URL. The holder stores the last bound item id in itemView.tag and skips binding again
 * when the same item arrives. WrapperModel pairs an item with its index, so callers can pass a
 * single object to bind.
 */
package com.ixdavio.android.news

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.LinkListItem
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

class LinkListItemVH(v: View): RecyclerView.ViewHolder(v) {

    val counter = v.findViewById<TextView>(R.id.counter)
    val title = v.findViewById<TextView>(R.id.title)
    val image = v.findViewById<SimpleDraweeView>(R.id.image)
    val caption = v.findViewById<TextView>(R.id.caption)
    val text = v.findViewById<TextView>(R.id.text)

    init {
        counter.typeface = Typefaces.get(v.context, "Rude-Bold.otf")
        title.typeface = Typefaces.get(v.context, "RudeSlab-Medium.otf")
        caption.typeface = Typefaces.get(v.context, "Rude-Light.otf")
        text.typeface = Typefaces.get(v.context, "RudeSlab-Light.otf")
    }

    fun bind(wrapper: WrapperModel, color: Int) {
        bind(wrapper.index, wrapper.item, color)
    }

    fun bind(index: Int, item: LinkListItem, color: Int) {
        // The tag holds the _id of the last item bound here. A matching id returns early, so the
        // views, image request and listeners are left untouched.
        val lastId = itemView.tag as String?
        if (item._id == lastId) return
        itemView.tag = item._id

        // The index is zero-based, so index 0 is shown as "1".
        counter.text = "${index + 1}"
        // A new oval drawable is built on each bind so every badge gets the color passed in.
        val bg = GradientDrawable()
        bg.setColor(color)
        bg.shape = GradientDrawable.OVAL
        counter.background = bg

        if (item.content != null) {
            title.text = item.content
            title.visibility = View.VISIBLE
        } else {
            title.visibility = View.GONE
        }

        if (item.image != null) {
            val img = item.image!!
            // Clearing the picture first keeps a recycled row from showing the previous item's
            // image while the posted lookup waits.
            image.setImageURI(null as String?)
            // posted so the source is picked once the view has its width
            image.post {
                Log.d("DEBUG", "width: ${image.width}")
                // If the image has no responsiveImage, src is null and that null is passed on to
                // setImageURI.
                val src = img.responsiveImage?.srcForWidth(image.width)
                Log.d("DEBUG", "src: $src")
                image.setImageURI(src)
            }
            image.visibility = View.VISIBLE

            // The caption is tied to the image: it is hidden when the caption is null and also
            // when there is no image at all.
            if (img.caption != null) {
                caption.text = img.caption
                caption.visibility = View.VISIBLE
            } else {
                caption.visibility = View.GONE
            }
        } else {
            image.visibility = View.GONE
            caption.visibility = View.GONE
        }

        if (item.description != null) {
            text.text = item.description!!.content
            text.visibility = View.VISIBLE
        } else {
            text.visibility = View.GONE
        }

        // When the URL is null, a null listener is set, which removes any click handler left by an
        // earlier item. Only the image and the title respond to clicks.
        val onItemClick = if (item.url != null) View.OnClickListener {
            val context = it.context
            val url = item.url!!
            PrimeraHoraApp.openUrl(context,Uri.parse(url))
        } else null
        image.setOnClickListener(onItemClick)
        title.setOnClickListener(onItemClick)
    }

    /**
     * Carries an item together with its position, for the single-argument bind overload.
     */
    data class WrapperModel(val index: Int, val item: LinkListItem)

}
