/*
 * One weather reading: nullable description, icon and temperature, plus a required forecast id.
 */
package com.ralsabex.nativecore.models.arc

data class WeatherResponseModel(
        val forecast_description: WeatherDescription?,
        val forecast_id: Int,
        val icon: String?,
        val temp: Double?
)
