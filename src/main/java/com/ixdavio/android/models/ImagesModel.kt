/*
 * Pairs web and mobile image data; each side defaults to an all-empty instance.
 */
package com.ixdavio.android.models

data class ImagesModel(
    @JvmField val web: ImageWebModel = ImageWebModel(),
    @JvmField val mobile: ImageMobileModel = ImageMobileModel(),
)
