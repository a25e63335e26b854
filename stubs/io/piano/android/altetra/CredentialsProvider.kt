// Stand-in for the Altetra DMP SDK (io.piano.android.altetra), not served by any registry: where the
// SDK reads the account it works for.
package io.piano.android.altetra

interface CredentialsProvider {
    fun getUsername(): String?
    fun getApiKey(): String?
    fun getDmpPushPersistentId(): String?
}
