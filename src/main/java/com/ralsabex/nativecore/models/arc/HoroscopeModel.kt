/*
 * Holds one horoscope entry, keeping its dates as plain strings; the class is open.
 */
package com.ralsabex.nativecore.models.arc

open class HoroscopeModel(
  @JvmField val id: Int,
  @JvmField val name: String,
  @JvmField val startDate: String,
  @JvmField val endDate: String,
  @JvmField val description: String?,
  @JvmField val luckyNumbers: String?,
  @JvmField val opportunity: String?
) {

  companion object {
    /**
     * Java sees DF as a static field.
     */
    @JvmField
    val DF = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
  }
}
