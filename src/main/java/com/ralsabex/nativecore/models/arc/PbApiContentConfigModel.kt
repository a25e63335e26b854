/*
 * Names a content source with string query parameters; cached may hold any value or null.
 */
package com.ralsabex.nativecore.models.arc

data class PbApiContentConfigModel(
  val source: String,
  val query: Map<String, String>,
  val cached: Any?
)
