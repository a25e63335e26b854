/*
 * One correction notice, made of a type string and its text.
 */
package com.ralsabex.nativecore.models.arc

data class Correction(
    val type: String,
    val text: String
)
