/*
 * Base holder for menu rows that shows the element's text in a custom typeface; MenuInternalVH
 * adds links and clicks on top of it.
 */
package com.ixdavio.android.menu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R

open class MenuLabelVH(v: View) : RecyclerView.ViewHolder(v) {
    val text: TextView = v.findViewById(R.id.text)

    /**
     * The typeface is set once per holder, not on every bind.
     */
    init {
        text.typeface = Typefaces.get(v.context, "Rude-Book.otf")
    }

    open fun bind(element: MenuElement) {
        text.text = element.text
    }
}
