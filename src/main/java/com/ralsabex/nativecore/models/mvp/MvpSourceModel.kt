/*
 * Pairs a source name with its publisher; both fields are required.
 */
package com.ralsabex.nativecore.models.mvp

data class MvpSourceModel(
    val name: String,
    val publisher: MvpPublisher,
)
