/*
 * Pairs a content identifier with the URL it points to.
 */
package com.ixdavio.android.models

data class ContentDiscoverModel(val id: String, val url: String)
