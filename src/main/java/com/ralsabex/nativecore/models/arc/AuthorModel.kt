/*
 * Holds an author's profile: id, byline, long biography and status are required, while avatar,
 * contact, podcast, social and other profile details may be null.
 */
package com.ralsabex.nativecore.models.arc

class AuthorModel (
    @JvmField val id: String,
    @JvmField val byline: String,
    @JvmField val longBiography: String,
    @JvmField val avatar: ResponsiveImageModel?,
    @JvmField val status: Boolean,
    @JvmField val biography: String?,
    @JvmField val email: String?,
    @JvmField val podcasts: List<AuthorPodcastModel>?,
    @JvmField val role: String?,
    @JvmField val socialLinks: List<AuthorSocialLinkModel>?,
    @JvmField val authorType: String?,
    @JvmField val link: String?,
    @JvmField val expertise: String?,
    @JvmField val location: String?,
    @JvmField val awards: Any?,
    @JvmField val education: Any?,
    @JvmField val languages: String?
){
    /**
     * Only the exact, case-sensitive types "Staff" and "Columnist" return true; a null or any
     * other type returns false.
     */
    fun hasLandingPage(): Boolean {
        return authorType == "Staff" || authorType == "Columnist"
    }

    /**
     * Uses link whenever it is non-null, even if empty; otherwise builds a path from id, e.g. id
     * "abc" gives "/autor/abc/".
     */
    fun uri(): String = link ?: "/autor/$id/"

}
