/*
 * Models a content category with id, name, parent link, depth and slug, and keeps fixed tables of
 * root categories and their child ids. parent() resolves parent_id only against the root table, so
 * it can return only a root entry, never an intermediate category.
 */
package com.ralsabex.nativecore.models.mvp

class MvpCategoryModel(
        @JvmField val id: Int,
        @JvmField val name: String,
        @JvmField val parent_id: Int,
        @JvmField val depth: Int,
        @JvmField val vanity_url: String
) {

  // Falls back to the "Noticias" root when the parent is not a known root category
  fun parent(): MvpCategoryModel {
    // A parent_id of 79 yields Deportes. A child id such as 69, which is not a key, yields
    // Noticias, and so does a root's own parent_id of 0. The !! holds only while key 68 stays in
    // the table.
    return ROOT_CATEGORIES[parent_id] ?: ROOT_CATEGORIES[68]!!
  }

  companion object {

    /**
     * Each key matches its entry's id, and every entry has parent 0 and depth 0. Ids 238/343 and
     * 240/344 share names and slugs, so only the id tells them apart.
     */
    val ROOT_CATEGORIES = hashMapOf(
        68 to MvpCategoryModel(68, "Noticias", 0, 0, "noticias"),
        79 to MvpCategoryModel(79, "Deportes", 0, 0, "deportes"),
        92 to MvpCategoryModel(92, "Entretenimiento", 0, 0, "entretenimiento"),
        106 to MvpCategoryModel(106, "Estilos de Vida", 0, 0, "estilos-de-vida"),
        119 to MvpCategoryModel(119, "Especiales", 0, 0, "especiales"),
        120 to MvpCategoryModel(120, "Yo soy PH", 0, 0, "yo-soy-ph"),
        123 to MvpCategoryModel(123, "Archivo en Vivo", 0, 0, "envivo"),
        124 to MvpCategoryModel(124, "Archivo Videochats", 0, 0, "videochats"),
        127 to MvpCategoryModel(127, "Bombón", 0, 0, "bombon"),
        205 to MvpCategoryModel(205, "Un cafecito con...", 0, 0, "uncafecitocon"),
        238 to MvpCategoryModel(238, "Sin Filtro", 0, 0, "sin-filtro"),
        240 to MvpCategoryModel(240, "Así lo veo", 0, 0, "asi-lo-veo"),
        243 to MvpCategoryModel(243, "Shows", 0, 0, "programas"),
        343 to MvpCategoryModel(343, "Sin Filtro", 0, 0, "sin-filtro"),
        344 to MvpCategoryModel(344, "Así lo veo", 0, 0, "asi-lo-veo"),
        345 to MvpCategoryModel(345, "Pa' la calle", 0, 0, "pa-la-calle"),
        512 to MvpCategoryModel(512, "Deutsche Welle", 0, 0, "deutschewelle")
    )

    /**
     * Pairs each root id with its child ids in a list rather than a map, so finding a root's
     * children takes a linear scan; parent() does not read it. An empty list means no children are
     * listed.
     */
    val ROOT_CHILDS = listOf(
        68 to listOf(69, 70, 71, 72, 73, 74, 75, 76, 77, 149, 87, 154, 153),
        79 to listOf(80, 81, 82, 83, 84, 85, 86, 90, 91, 210, 486),
        92 to listOf(93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104),
        106 to listOf(129, 131, 107, 108, 109, 110, 111, 114, 115, 116, 182, 196, 197, 200, 246),
        119 to listOf(),
        120 to listOf(121, 132),
        123 to listOf(201, 202, 203, 204),
        124 to listOf(),
        127 to listOf(),
        205 to listOf(206, 207, 208, 209),
        238 to listOf(),
        240 to listOf(),
        243 to listOf(237, 340, 241, 355, 357, 371, 374, 411, 444, 447, 449, 450, 452, 478, 479, 481, 484, 500, 501, 506, 510, 511, 526),
        343 to listOf(),
        344 to listOf(),
        345 to listOf(),
        512 to listOf(513)
    )



  }
}
