/*
 * Plain data for one alert: identifier, category, message, publication date and tag.
 */
package com.ixdavio.android.models

data class AlertModel(
        @JvmField val id: String,
        @JvmField val category: String,
        @JvmField val message: String,
        @JvmField val pub_date: String,
        @JvmField val tag: String
)
