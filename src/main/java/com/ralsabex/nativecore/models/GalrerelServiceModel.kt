/*
 * Toggle, off by default, plus its GalrerelConversion list, empty by default.
 */
package com.ralsabex.nativecore.models

data class GalrerelServiceModel(
  val enabled: Boolean = false,
  val conversions: List<GalrerelConversion> = emptyList()
)
