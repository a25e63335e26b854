/*
 * Models a navigable listing as type, display name and a slash-prefixed path id, from which the
 * parent path, top-level status, type-suffixed listing path and full site URL are derived.
 */
package com.ixdavio.android.models

class Subsection(val type: String, val name: String, private val inputId: String) {
    val id: String
        get() = if (inputId.startsWith("/")) inputId else "/$inputId"

    val isSupported: Boolean
        get() = type in arrayOf("section", "galleries", "videos")

    override fun toString(): String {
        return "Subsection($id, $type, $name)"
    }

    fun parentId(): String {
        return if (isRoot()) {
            "/"
        } else
            id.substring(0, id.lastIndexOf("/"))

    }

    /**
     * True for single-segment ids: "/deportes" has its last slash at 0, while "/deportes/futbol"
     * has it at 9 and gets parent "/deportes".
     */
    fun isRoot(): Boolean {
        return id.lastIndexOf("/") < 2
    }

    fun uri(): String {
        var suffix = ""

        // Video and gallery listings are served under their own path suffix
        if (type == "videos" && id != "/videos") {
            suffix = "/videos"
        } else if (type == "galleries") {
            suffix = if (id == "/fotogalerias") "" else "/fotogalerias"
        }
        return id + suffix
    }

    fun url(): String {
        return "https://www.newsportal.example" + uri()
    }
}
