/*
 * Wraps horoscope entries; @JvmField lets Java read the list directly without a getter.
 */
package com.ralsabex.nativecore.models.arc

data class HoroscopeResponseModel(
  @JvmField val horoscope: List<HoroscopeModel>
)
