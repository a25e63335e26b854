/*
 * Links an author to one social site, given by its name and URL.
 */
package com.ralsabex.nativecore.models.arc

data class AuthorSocialLinkModel (
    val site: String,
    val url: String
)
