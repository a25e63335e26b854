/*
 * One home section: its key, display name and untyped item list.
 */
package com.ixdavio.android.models

data class HomeSection(
        val section: String,
        val sectionName: String,
        val items: List<Any>
)
