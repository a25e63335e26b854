/*
 * Wraps the list of horoscope entries returned in a horoscope response.
 */
package com.ixdavio.android.models

data class HoroscopeResponseModel(@JvmField val horoscope: List<HoroscopeModel>)
