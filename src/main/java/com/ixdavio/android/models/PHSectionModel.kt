/*
 * Extends SectionModel so that a section path can be mapped to a color resource. The companion
 * factory copies any SectionModel into this type so the lookup can run on sections built
 * elsewhere, as PHArticleModel.color does.
 */
package com.ixdavio.android.models

import android.content.Context
import androidx.core.content.ContextCompat
import com.ralsabex.nativecore.models.arc.ResponsiveImageModel
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ixdavio.android.R
import kotlin.jvm.JvmStatic

class PHSectionModel(
    id: kotlin.String = "",
    name: kotlin.String = "",
    slug: kotlin.String = "",
    sectionTeaserImages: kotlin.collections.HashMap<kotlin.String, ResponsiveImageModel>? = null,
    columnName: kotlin.String? = null,
    columnDescription: kotlin.String? = null,
    associatedSection: kotlin.String? = null,
    columnTwitter: kotlin.String? = null,
    description: kotlin.String? = null,
) : SectionModel(
    id,
    name,
    slug,
    sectionTeaserImages,
    columnName,
    columnDescription,
    associatedSection,
    columnTwitter,
    description
) {
    /**
     * A color for the section title (Associated Section, else the section id)
     */
    fun color(context: Context): Int = ContextCompat.getColor(
        context,
        when {
            // A null or empty associatedSection falls back to id. Otherwise associatedSection is
            // the path that gets matched.
            associatedSection.isNullOrEmpty() -> id
            else -> associatedSection ?: id
        }.let {
            // Prefixes are checked top to bottom and the first match wins. For example,
            // "/deportes/futbol" gives section_red. A path matching none gives section_default.
            when {
                it.startsWith("/noticias") -> R.color.section_yellow
                it.startsWith("/deportes") -> R.color.section_red
                it.startsWith("/entretenimiento") -> R.color.section_blue
                it.startsWith("/estilos-de-vida") || it.startsWith("/horoscopo") -> R.color.section_purple
                it.startsWith("/brandshare") -> R.color.section_black
                else -> R.color.section_default
            }
        }
    )

    companion object {
        // Copies all nine fields unchanged, so color() sees the same associatedSection and id as
        // the source.
        @JvmStatic
        fun fromSection(section: SectionModel) = PHSectionModel(
            id = section.id,
            name = section.name,
            slug = section.slug,
            sectionTeaserImages = section.sectionTeaserImages,
            columnName = section.columnName,
            columnDescription = section.columnDescription,
            associatedSection = section.associatedSection,
            columnTwitter = section.columnTwitter,
            description = section.description
        )
    }
}
