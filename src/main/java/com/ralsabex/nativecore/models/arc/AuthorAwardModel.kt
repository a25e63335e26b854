/*
 * Holds one author award, described only by its name, which may be omitted.
 */
package com.ralsabex.nativecore.models.arc

data class AuthorAwardModel(
    val name: String = ""
)
