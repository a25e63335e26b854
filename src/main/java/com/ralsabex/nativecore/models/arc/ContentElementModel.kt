package com.ralsabex.nativecore.models.arc

open class ContentElementModel (
    @JvmField val type: String,
    @JvmField val subtype: String?,
) {
    /**
     * Obtenemos el número que corresponde al tipo de elemento {ContentElementModel.type}:
     * 100 más la suma de los bytes UTF-8 del string evaluado.
     */
    fun typeForAdapter(): Int = 100 + type.toByteArray().map { it.toInt() }.sum()
}
