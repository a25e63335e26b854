/*
 * Carries a reading-time estimate: raw figure, display text, time parts and word count.
 */
package com.ralsabex.nativecore.models.arc

data class TimeToReadModel(
        val calc: Float = 0.0f,
        val displayTime: String = "",
        val hours: Int = 0,
        val minutes: Int = 0,
        val seconds: Int = 0,
        val wordCount: Int = 0
)
