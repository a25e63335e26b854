/*
 * Wraps a nullable section id, used by both section fields of Player.
 */
package com.ralsabex.nativecore.models.arc

data class PlayerSection(
    val id: String?
)
