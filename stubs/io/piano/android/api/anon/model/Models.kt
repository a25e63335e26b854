// Stand-in for the Piano SDK models (io.piano.android.api.anon.model) that the app reads and that
// src/main/java/io/piano does not hold: only the fields the app uses.
package io.piano.android.api.anon.model

data class AccessDTO(val accessId: String? = null, val granted: Boolean? = null)

data class Access(val granted: Boolean? = null)

data class Resource(val rid: String? = null)

data class Term(val termId: String? = null, val resource: Resource? = null)

data class TermConversion(val termConversionId: String? = null, val term: Term? = null, val userAccess: Access? = null)

data class UserSubscription(val term: Term? = null, val status: Status? = null) {
    enum class Status { ACTIVE, CANCELLED }
}
