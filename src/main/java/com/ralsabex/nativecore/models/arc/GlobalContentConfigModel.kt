package com.ralsabex.nativecore.models.arc

/**
 * Modela los datos necesarios para poder mandar a pedir la información de un recurso.
 * @property source nombre del recurso a solicitar
 * @property query mapa de los campos de la petición con el key y su valor asignado,
 * cero, uno o más pares
 */
data class GlobalContentConfigModel(
    val source: String,
    val query: Map<String, Any>
)
