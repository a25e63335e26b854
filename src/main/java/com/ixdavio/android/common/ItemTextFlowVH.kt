/*
 * Wraps a row's section, title and intro text around a picture by inserting line breaks. Each bind
 * override runs the base bind, then afterBind with an id for the item. After a short delay,
 * afterBind measures the width left beside the picture and the picture's height. It then runs
 * textMargin on section, title and intro in turn through callbacks. accumWrapped is shared by the
 * three views, so lines used by one leave less picture height for the next.
 */
package com.ixdavio.android.common

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.ralsabex.nativecore.helpers.AltetraWidgetHelper
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PhotogalleryModel

class ItemTextFlowVH(v: View): ItemVH(v) {

    /**
     * Id of the item last wrapped; this sentinel means nothing has been bound yet.
     */
    var currentElementId = "NONE"

    var rightLimit = 0
    var wrappedHeight = 0
    /**
     * Line heights used so far across section, title and intro. With a 300px picture and 60px
     * lines, at most five lines are broken in total.
     */
    var accumWrapped = 0

    override fun bind (news: NewsModel) {
        super.bind(news)
        afterBind(news.id)
    }

    override fun bind (news: TeaserModel) {
        super.bind(news)
        afterBind(news.id)
    }

    override fun bind (news: PHArticleModel) {
        super.bind(news)
        afterBind(news.id)
    }

    override fun bind (gallery: PhotogalleryModel) {
        super.bind(gallery)
        afterBind(gallery.id)
    }

    override fun bind (video: VideoModel) {
        super.bind(video)
        afterBind("${video.id}")
    }

    override fun bind(item: AltetraWidgetHelper.WidgetResponse.Item) {
        super.bind(item)
        afterBind(item.click_url)
    }

    fun afterBind(elementId: String) {

        // Binding the same id again returns early, so the wrapping is not repeated for it.
        if (currentElementId == elementId) return
        currentElementId = elementId

        // Delayed so the picture's layout params are available before measuring
        itemView.postDelayed({
            itemView.context.resources.displayMetrics
                .apply {
                    // Example: density 2, width 1080px and a 300px picture give a padding of 40
                    // and a rightLimit of 1080 - 120 - 300 = 660.
                    val padding = density * 20
                    rightLimit = (widthPixels - padding * 3 - pic.layoutParams.width).toInt()
                }

            wrappedHeight = pic.layoutParams.height
            accumWrapped = 0

            // If the holder was bound to another item during the delay, the new item's text is
            // left alone.
            if (elementId != currentElementId) return@postDelayed

            textMargin(0, section) {

                if (elementId != currentElementId) return@textMargin

                textMargin(0, title) {
                    if (elementId != currentElementId) return@textMargin

                    textMargin(0, intro)
                }
            }
        }, 10)
    }

    /**
     * Adds a newline after the character at index by replacing the text up to and including it
     * with itself plus a newline. index must be below the text length.
     */
    fun insertLineBreakAt(index: Int, view: TextView) {
        val head = view.text.subSequence(0, index + 1).toString()
        view.text = view.text.toString()
                .replace(head, head + "\n")
    }

    // Inserts line breaks so the text fits beside the picture until the wrapped height is filled
    fun textMargin(offset: Int, view: TextView, callback: (() -> Unit)? = null) {

        // A picture height of zero or less, or one already filled by earlier views, leaves the
        // text as it is. The callback still runs so the chain continues.
        if (wrappedHeight <= 0 || accumWrapped >= wrappedHeight) {
            callback?.invoke()
            return
        }

        val rect = Rect()
        var textForCheck = view.text.toString()
        var lineText = ""
        var i = 0
        var l = 0
        var finished = textForCheck.isEmpty()

        while (!finished) {
            view.paint.getTextBounds(lineText, l, i, rect)

            // Grows the line one character at a time until its measured width reaches rightLimit
            // or the text ends.
            while (rect.right < rightLimit && !finished) {
                lineText += textForCheck[i++]
                view.paint.getTextBounds(lineText, l, i, rect)
                finished = i >= textForCheck.length
            }

            if (!finished && accumWrapped < wrappedHeight) {
                // Break at the last space before the overflow. If the line has no space, l ends
                // below zero and the break falls at i, splitting the word: the break is put into
                // textForCheck too, so the step past it below keeps the character at i.
                l = i - 1

                while (l > -1) {
                    if (lineText[l] == ' ') {
                        lineText = lineText.substring(0, l)

                        break
                    }

                    l--
                }

                if (l < 0) {
                    l = i
                    textForCheck = textForCheck.substring(0, i) + "\n" + textForCheck.substring(i)
                }

                lineText += "\n"

                i = l
            }

            accumWrapped += view.lineHeight
            i++
            finished = i >= textForCheck.length - 1 || accumWrapped >= wrappedHeight
        }

        // Once the picture height is filled, the rest of the text after the last break is kept
        // unchanged.
        if (i < textForCheck.length) {
            lineText += textForCheck.substring(i)
        }

        view.text = lineText

        callback?.invoke()
    }
}
