/*
 * Names a live channel by id and carries its embed code.
 */
package com.ralsabex.nativecore.models.mvp

data class Channel(val id: Int, val name: String, val embed_code: String)
