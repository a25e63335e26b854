/*
 * Renders a table element. A TableLayout sits inside a horizontal scroll view added once in init.
 * update clears the table and rebuilds it: an optional header row in the bold font, then each body
 * row in the light font. Each cell is a TextView parsed from HTML.
 */
package com.ixdavio.android.views

import android.content.Context
import android.text.Html
import android.widget.HorizontalScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralsabex.nativecore.Typefaces
import com.google.gson.Gson
import com.ixdavio.android.R

/**
 * A table built in code: the header row in bold, then the body rows. Wide tables scroll sideways.
 */
class ContentElementTable(context: Context)
    : ContentElementView(context) {

    data class Model(val header: List<Cell>?, val rows: List<List<Cell>>?)
    data class Cell(val content: String?)

    val table = TableLayout(context)

    init {
        /**
         * The scroll view lets a table wider than the screen scroll instead of being clipped.
         */
        addView(HorizontalScrollView(context).apply { addView(table) })
    }

    fun row(cells: List<Cell>, font: String) = TableRow(context).apply {
        // Padding of 6 dp in pixels: at density 2 this gives 12 px on every side.
        val pad = (6 * context.resources.displayMetrics.density).toInt()
        cells.forEach { cell ->
            addView(TextView(context).apply {
                text = Html.fromHtml(cell.content ?: "")
                typeface = Typefaces.get(context, font)
                setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                setPadding(pad, pad, pad, pad)
            })
        }
    }

    override fun update(json: String) {
        // Clearing first lets update replace an earlier table instead of appending to it.
        table.removeAllViews()
        val model = Gson().fromJson(json, Model::class.java)
        // A null header adds no header row; body rows still follow.
        model.header?.let { table.addView(row(it, "RudeSlab-Bold.otf")) }
        model.rows.orEmpty().forEach { table.addView(row(it, "RudeSlab-Light.otf")) }
    }
}
