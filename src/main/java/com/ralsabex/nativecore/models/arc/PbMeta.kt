/*
 * Holds a single string value that defaults to empty.
 */
package com.ralsabex.nativecore.models.arc

data class PbMeta(
        val value: String = ""
)
