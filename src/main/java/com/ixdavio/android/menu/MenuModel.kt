/*
 * Holds the ordered menu entries shown by the navigation menu.
 */
package com.ixdavio.android.menu

data class MenuModel(
        @JvmField val elements: ArrayList<MenuElement>
)
