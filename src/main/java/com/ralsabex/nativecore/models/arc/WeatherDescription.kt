/*
 * Holds a forecast description in English and Spanish; either may be null.
 */
package com.ralsabex.nativecore.models.arc

data class WeatherDescription(val en: String?, val es: String?)
