/*
 * Pairs a conversion name with a resource id, both empty by default.
 */
package com.ralsabex.nativecore.models

data class GalrerelConversion(
  val name: String = "",
  val piano_rid: String = ""
)
