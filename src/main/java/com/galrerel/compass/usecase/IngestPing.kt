/*
 * Comma-joins a string list, returning null for an empty list.
 */
package com.galrerel.compass.usecase

import kotlin.collections.joinToString

private fun List<String>.join(): String? {
    return if (isEmpty()) {
        null
    } else {
        joinToString(separator = ",")
    }
}
