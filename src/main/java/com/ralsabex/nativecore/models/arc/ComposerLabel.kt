/*
 * A label text plus a flag for whether it is displayed; text may be omitted.
 */
package com.ralsabex.nativecore.models.arc

data class ComposerLabel(
    val display: Boolean,
    val text: String = "",
)
