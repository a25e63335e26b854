/*
 * Holds a layout, optional global content, nested lists of children maps, and metas defaulting to
 * an empty map.
 */
package com.ralsabex.nativecore.models.arc

data class PbApiJsonModel(
  val layout: String,
  val globalContent: Any?,
  val globalContentConfig: GlobalContentConfigModel?,
  val children: List<List<Map<String, Any>>>,
  val metas: Map<String, PbMeta?> = mapOf()
)
