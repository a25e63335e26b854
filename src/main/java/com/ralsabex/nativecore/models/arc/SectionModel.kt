/*
 * Section data exposed as Java fields, with two helpers that derive display values: image() asks
 * the condensedTeaser entry for a source at width 200, and twUrl() turns columnTwitter into a full
 * Twitter link.
 */
package com.ralsabex.nativecore.models.arc

import java.util.HashMap

open class SectionModel (
    @JvmField val id: String = "",
    @JvmField val name: String = "",
    @JvmField val slug: String = "",
    @JvmField val sectionTeaserImages: HashMap<String, ResponsiveImageModel>? = null,
    @JvmField val columnName: String? = null,
    @JvmField val columnDescription: String? = null,
    @JvmField val associatedSection: String? = null,
    @JvmField val columnTwitter: String? = null,
    @JvmField val description: String? = null,
    @JvmField val brandshareImageUrl: String? = null,
    @JvmField val sectionImageUrl: String? = null,
    @JvmField val sectionUrl: String? = null
) {
    /**
     * Returns null when the map or its condensedTeaser entry is absent.
     */
    fun image(): String? {
        return sectionTeaserImages?.get("condensedTeaser")?.srcForWidth(200)
    }

    fun twUrl(): String? {
        if (columnTwitter.isNullOrEmpty().not()) {
            // Removes every @, not only a leading one.
            var initialUrl = columnTwitter!!.replace("@", "")
            if (initialUrl.startsWith("http").not()) {
                var start = "https://twitter.com"
                // Avoids a double slash when the handle already begins with "/".
                if (!initialUrl.startsWith("/")) start += "/"

                start += initialUrl

                return start
            }

            // A value that already starts with http comes back unchanged apart from the @ removal.
            return initialUrl
        }

        return null
    }
}
