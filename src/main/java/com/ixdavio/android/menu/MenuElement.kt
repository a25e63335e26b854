/*
 * Holds one menu row parsed from JSON: its type, text and optional extras.
 */
package com.ixdavio.android.menu

data class MenuElement(
        val type: String,
        val text : String,
        val link: String?,
        val secondary: String?,
        val app_package : String?,
)
