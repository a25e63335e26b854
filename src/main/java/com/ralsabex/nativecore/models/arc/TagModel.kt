/*
 * Holds a tag's description, slug and text as plain Java-visible fields.
 */
package com.ralsabex.nativecore.models.arc

data class TagModel(
    @JvmField val description: String,
    @JvmField val slug: String,
    @JvmField val text: String
)
