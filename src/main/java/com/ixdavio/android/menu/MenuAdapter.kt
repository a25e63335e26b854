/*
 * Lays out each element of menu.elements as one list row, chosen by the element's type string.
 * "label" gets a title row, "internal" gets an item_menu row, and any other type gets a link row.
 * Internal and external rows receive the click callback, which Menu uses to dismiss itself.
 */
package com.ixdavio.android.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixdavio.android.R

class MenuAdapter( val menu: MenuModel, clickcallback: Runnable ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    val view_label: Int = 0
    val view_internal: Int = 1
    val view_external: Int = 2
    val clickcallback: Runnable = clickcallback

    override fun getItemCount(): Int {
        return menu.elements.size
    }

    /**
     * Any type other than "label" or "internal" maps to view_external. For example, "app" gets the
     * link row.
     */
    override fun getItemViewType( position: Int ): Int {
        val type: String = menu.elements[position].type
        if ( type == "label" ) {
            return view_label
        }
        return if ( type == "internal" ) view_internal else view_external
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int ): RecyclerView.ViewHolder {
        val li = LayoutInflater.from(parent.context)
        if ( viewType == view_label ) {
            val view = li.inflate(R.layout.item_menu_title, parent, false)
            return MenuLabelVH( view )
        }
        return if ( viewType == view_internal ) {
            val view = li.inflate(R.layout.item_menu, parent, false)
            MenuInternalVH(view)
        } else {
            val view = li.inflate(R.layout.item_menu_link, parent, false)
            MenuExternalVH(view)
        }
    }

    override fun onBindViewHolder( holder: RecyclerView.ViewHolder, position: Int ) {
        // The type is recomputed from the same element that chose the holder, so the cast below
        // matches what onCreateViewHolder built.
        val type: Int = getItemViewType(position)
        if ( type == view_label ) {
            val vh: MenuLabelVH = holder as MenuLabelVH
            vh.bind(menu.elements[position])
        } else if ( type == view_internal ) {
            val vh: MenuInternalVH = holder as MenuInternalVH
            vh.bind(menu.elements[position],clickcallback)
        } else if ( type == view_external ) {
            val vh: MenuExternalVH = holder as MenuExternalVH
            vh.bind(menu.elements[position],clickcallback)
        }
    }

}
