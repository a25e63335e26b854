/*
 * Renders a list element. update removes all rows, parses the model and inflates one row per item,
 * numbering the rows for ordered lists. Rows take the inherited article colour, so that colour
 * must be set before update.
 */
package com.ixdavio.android.views

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.TextView
import com.ralsabex.nativecore.Typefaces
import com.google.gson.Gson
import com.ixdavio.android.R

/**
 * An ordered or unordered list, one row per item: a number or a bullet in the article colour,
 * then the item text.
 */
class ContentElementList(context: Context)
    : ContentElementView(context) {

    data class Model(val list_type: String?, val items: List<Item>?)
    data class Item(val content: String?)

    init {
        orientation = VERTICAL
    }

    override fun update(json: String) {
        // Each update replaces the previous rows.
        removeAllViews()
        val model = Gson().fromJson(json, Model::class.java)
        model.items.orEmpty().forEachIndexed { i, item ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_news_list_item, this, false)
            row.findViewById<TextView>(R.id.bullet).apply {
                // Only list_type "ordered" numbers the rows: the third item reads "3.". Any other
                // value, including null, gives a bullet.
                text = if (model.list_type == "ordered") "${i + 1}." else "•"
                setTextColor(color)
                typeface = Typefaces.get(context, "Rude-Bold.otf")
            }
            row.findViewById<TextView>(R.id.text).apply {
                // Item content is parsed as HTML; a null item shows an empty row.
                text = Html.fromHtml(item.content ?: "")
                typeface = Typefaces.get(context, "RudeSlab-Light.otf")
                // Makes links inside the item text respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
            addView(row)
        }
    }
}
