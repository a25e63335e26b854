/*
 * Copies the row's layout height onto its inner item layout once, when the holder is created.
 */
package com.ixdavio.android.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixdavio.android.R

class FillVH(v: View) : RecyclerView.ViewHolder(v) {
    init {
        v.findViewById<View>(R.id.item_layout).layoutParams.height = v.layoutParams.height
    }
}
