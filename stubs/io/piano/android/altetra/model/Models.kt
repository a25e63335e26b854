// Stand-in for the Altetra DMP SDK models (io.piano.android.altetra.model), not served by any
// registry: page-view events and the ids and segments the app sends and reads.
package io.piano.android.altetra.model

data class CustomParameter(val name: String?, val value: String?)

data class ExternalUserId(val type: String?, val id: String?)

data class UserIdentity(val type: String?, val id: String?)

data class Segment(val id: String)

data class PageViewEvent(
    val siteId: String?,
    val location: String?,
    val referrer: String?,
    val externalUserIds: List<ExternalUserId>,
    val customParameters: List<CustomParameter>
) {
    /** setCustomParameters replaces the parameters given before. */
    class Builder(private val siteId: String?) {
        private var location: String? = null
        private var referrer: String? = null
        private var externalUserIds: List<ExternalUserId> = emptyList()
        private val customParameters = ArrayList<CustomParameter>()

        fun setLocation(location: String?) = apply { this.location = location }
        fun setReferrer(referrer: String?) = apply { this.referrer = referrer }
        fun setExternalUserIds(ids: List<ExternalUserId>) = apply { externalUserIds = ArrayList(ids) }
        fun setCustomParameters(params: List<CustomParameter>) = apply { customParameters.clear(); customParameters.addAll(params) }
        fun build() = PageViewEvent(siteId, location, referrer, externalUserIds, ArrayList(customParameters))
    }
}
