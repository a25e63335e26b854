/*
 * Stores and reads the app's key-value settings (tokens, user and page ids, config strings,
 * reading times, reported comments) through one shared instance that implements
 * SharedPreferencesProvider. Each key's isEncrypted flag routes it either to the plain file or to
 * the store returned by esp. In LOCAL_ENCRYPTION mode that store is the plain file itself, and
 * String values are encrypted and decrypted one by one with SharedPreferencesCrypto. In
 * USE_ENCRYPTED_SHARED_PREFERENCES mode they go to a Jetpack EncryptedSharedPreferences file,
 * which is rebuilt from scratch after a KeyStoreException. The mode is read on every call, but esp
 * is resolved only once, so setEncryptionMode must run before the first encrypted key is touched.
 */
package landaZo.core.android.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.gson.Gson
import java.io.File
import java.security.KeyStore
import java.security.KeyStoreException
import landaZo.core.android.preferences.SharedPreferencesKey.AB_TEST_GROUPS
import landaZo.core.android.preferences.SharedPreferencesKey.AB_TEST_VERSIONS
import landaZo.core.android.preferences.SharedPreferencesKey.AD_CONFIG
import landaZo.core.android.preferences.SharedPreferencesKey.AUTH_TOKEN
import landaZo.core.android.preferences.SharedPreferencesKey.CASHED_COMMENT_MESSAGE
import landaZo.core.android.preferences.SharedPreferencesKey.CONFIG
import landaZo.core.android.preferences.SharedPreferencesKey.CONFIG_LANGUAGE
import landaZo.core.android.preferences.SharedPreferencesKey.CONVERSATION_READING_TIME
import landaZo.core.android.preferences.SharedPreferencesKey.GUID
import landaZo.core.android.preferences.SharedPreferencesKey.IS_USER_REGISTERED
import landaZo.core.android.preferences.SharedPreferencesKey.NICKNAME
import landaZo.core.android.preferences.SharedPreferencesKey.OPENWEB_TOKEN
import landaZo.core.android.preferences.SharedPreferencesKey.REPORTED_COMMENTS
import landaZo.core.android.preferences.SharedPreferencesKey.START_CONVERSATION_READING_TIME
import landaZo.core.android.preferences.SharedPreferencesKey.UNIQUE_PAGE_VIEW_ID
import landaZo.core.android.preferences.SharedPreferencesKey.USER_ID
import landaZo.core.android.preferences.SharedPreferencesKey.USE_WHITE_NAVIGATION_COLOR
import landaZo.core.data.source.preferences.SharedPreferencesProvider
import landaZo.core.utils.logger.OWLogger

/**
 * The constructor is private, so instances come only from getInstance, and every caller shares one
 * object together with its mode field.
 */
class SharedPreferencesManager private constructor(val context: Context) :
    SharedPreferencesProvider {
    /**
     * Selects how values whose key has isEncrypted set are protected. The field below stays
     * LOCAL_ENCRYPTION until setEncryptionMode changes it.
     */
    enum class EncryptionMode {
        LOCAL_ENCRYPTION,
        USE_ENCRYPTED_SHARED_PREFERENCES
    }

    private var encryptionMode: EncryptionMode = EncryptionMode.LOCAL_ENCRYPTION

    /**
     * The plain store is opened when the object is built. It holds every unencrypted key and, in
     * LOCAL_ENCRYPTION mode, the per-value ciphertext of encrypted keys too.
     */
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(
        NAME, Context.MODE_PRIVATE
    )

    /**
     * Resolved on first access only, so the mode in effect at that moment fixes which store backs
     * encrypted keys for the life of the singleton. A later setEncryptionMode still changes
     * whether set and the getters apply local encryption, but it does not change this store.
     */
    private val esp by lazy {
        getEncryptedSharedPrefs()
    }

    private fun getEncryptedSharedPrefs(): SharedPreferences {
        // In local encryption mode the values are encrypted one by one and kept in the plain file
        if (encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) return sharedPrefs

        // Returns the alias of an AES-256 GCM master key in the Android Keystore, creating the key
        // on first use. The same alias is passed on, so recovery deletes exactly this entry.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // Only KeyStoreException is handled here; any other exception from create reaches
        // whichever call first touched esp.
        return try {
            getOrCreateEncryptedSharedPres(masterKeyAlias)
        } catch (exception: KeyStoreException) {
            OWLogger.e("EncryptedSharedPrefs Error - ${exception.localizedMessage}")
            recoverFromEncryptedSharedPrefsCrash(masterKeyAlias)
        }
    }

    /**
     * Opens or creates the NAME_ENCRYPTED file. Key names use deterministic AES-256 SIV, so a
     * given name always maps to the same stored entry, and values use AES-256 GCM.
     */
    private fun getOrCreateEncryptedSharedPres(masterKeyAlias: String): SharedPreferences {
        return EncryptedSharedPreferences.create(
            NAME_ENCRYPTED,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Deletes before it recreates, so every value previously held in the encrypted file is lost.
     * If the second create also throws, nothing here catches it.
     */
    private fun recoverFromEncryptedSharedPrefsCrash(masterKeyAlias: String): SharedPreferences {
        OWLogger.d("EncryptedSharedPrefs - try to recover from error")
        deleteEncryptedSharedPrefs(masterKeyAlias)
        OWLogger.d("EncryptedSharedPrefs - try to create a new one")
        return getOrCreateEncryptedSharedPres(masterKeyAlias)
    }

    /**
     * The recovery path later reuses the same alias string without calling MasterKeys.getOrCreate
     * again.
     */
    private fun deleteEncryptedSharedPrefs(masterKeyAlias: String) {
        OWLogger.d("EncryptedSharedPrefs - try to delete encrypted file")
        // Derived from the app data directory; for example ".../files" has the parent "...",
        // giving ".../shared_prefs/LandaZoEncryptedSharedPrefs.xml".
        val sharedPrefsPathName = "${context.filesDir.parent}/shared_prefs/$NAME_ENCRYPTED.xml"

        val encryptedSharedPreferencesFile = File(sharedPrefsPathName)
        // The result of delete() is only logged; a failed delete does not stop the keystore entry
        // from being removed below.
        if (encryptedSharedPreferencesFile.exists())
            OWLogger.d("EncryptedSharedPrefs - try to delete file, is deleted: ${encryptedSharedPreferencesFile.delete()}")
        else
            OWLogger.d("EncryptedSharedPrefs - try to reset but file not exists")

        OWLogger.d("EncryptedSharedPrefs - delete master key")
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // An AndroidKeyStore instance must be loaded, with a null parameter, before entries can be
        // deleted.
        keyStore.load(null)
        keyStore.deleteEntry(masterKeyAlias)
    }

    /**
     * This only affects which store esp becomes if it is called before esp is first accessed; see
     * esp.
     */
    override fun setEncryptionMode(mode: EncryptionMode) {
        encryptionMode = mode
    }

    /**
     * The migrator receives the mode held at this moment, so a non-default mode has to be set
     * before this call.
     */
    override fun prepareSharedPreferences() {
        SharedPreferencesMigrator.startMigrationIfNeeded(context, encryptionMode)
    }

    /**
     * Central write path. The store is chosen by key.isEncrypted. Only String values of encrypted
     * keys in LOCAL_ENCRYPTION mode are replaced by ciphertext; Booleans, Longs, nulls and
     * everything in the other mode pass through unchanged. For example, if AUTH_TOKEN is marked
     * encrypted, saveAuthToken("abc") in local mode writes encryptText("abc") under its keyName in
     * the plain file.
     */
    private fun set(
        key: SharedPreferencesKey,
        value: Any?,
        shouldCommit: Boolean = false
    ) {
        val sp = if (key.isEncrypted) esp else sharedPrefs
        var insideValue = value
        if (insideValue is String && key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            try {
                insideValue = SharedPreferencesCrypto.encryptText(insideValue.toString())
            } catch (e: Exception) {
                OWLogger.e(
                    "Failed encrypt data. aborting operation. " +
                        "key = ${key.keyName}", e
                )
                // When encryption fails nothing is written, so the earlier value under that key
                // stays in place, and the caller gets no signal beyond the log.
                return
            }
        }

        // Page view id, navigation color, both reading times, reported comments and nickname pass
        // shouldCommit, which routes them through setAndCommit instead of set.
        if (shouldCommit) {
            setAndCommit(sp, key, insideValue)
        } else {
            set(sp, key, insideValue)
        }
    }

    /**
     * Read counterpart of the local encryption in set. Null or empty stored data yields defValue,
     * while data that fails to decrypt yields null. Callers that need a non-null result add ?:
     * with the same default; for example, getGuid turns that null into "".
     */
    private fun getLocalEncryptedValue(key: SharedPreferencesKey, defValue: String?): String? {
        val encryptedData = esp.getString(key.keyName, null)
        if (!encryptedData.isNullOrEmpty()) {
            try {
                return SharedPreferencesCrypto.decryptData(encryptedData)
            } catch (e: Exception) {
                OWLogger.e(
                    "Failed decrypt data. empty string is returned. " +
                        "key = ${key.keyName}, encryptedData = $encryptedData", e
                )
                return null
            }
        }
        return defValue
    }

    /**
     * Removes from the same store that set writes to for this key, so the matching getter then
     * falls back to its default.
     */
    private fun remove(key: SharedPreferencesKey) {
        val sp = if (key.isEncrypted) esp else sharedPrefs
        remove(sp, key)
    }

    override fun saveAuthToken(token: String) {
        set(AUTH_TOKEN, token)
    }

    override fun saveOpenwebToken(token: String) {
        set(OPENWEB_TOKEN, token)
    }

    /**
     * Compares the new id with the stored one before overwriting. Any change, including the first
     * save when the stored value is "", drops the nickname first. For example, with "u1" stored,
     * saving "u2" removes NICKNAME and then writes "u2"; saving "u1" again keeps it.
     */
    override fun saveUserId(userId: String) {
        if (isNewGuestUser(userId)) {
            removeNickname()
        }
        set(USER_ID, userId)
    }

    override fun saveIsUserRegistered(isRegistered: Boolean) {
        set(IS_USER_REGISTERED, isRegistered)
    }

    override fun savePageViewId(pageViewId: String) {
        set(UNIQUE_PAGE_VIEW_ID, pageViewId, shouldCommit = true)
    }

    override fun saveUseWhiteNavigationColor(useWhiteNavigationColor: Boolean) {
        set(USE_WHITE_NAVIGATION_COLOR, useWhiteNavigationColor, shouldCommit = true)
    }

    override fun saveStartReadingTime(startTime: Long) {
        set(START_CONVERSATION_READING_TIME, startTime, shouldCommit = true)
    }

    override fun saveConversationReadingTime(timeInSec: Long) {
        set(CONVERSATION_READING_TIME, timeInSec, shouldCommit = true)
    }

    override fun saveGuid(guid: String) {
        set(GUID, guid)
    }

    /**
     * Gson turns the map into a JSON object string such as {"c1":true}. If serialization fails,
     * the stack trace is printed and nothing is written.
     */
    override fun saveReportedComments(reportedComments: HashMap<String, Boolean>) {
        try {
            val reportedCommentsJson: String = Gson().toJson(reportedComments)
            set(REPORTED_COMMENTS, reportedCommentsJson, shouldCommit = true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null message passes through set without encryption.
     */
    override fun cashedCommentMessage(message: String?) {
        set(CASHED_COMMENT_MESSAGE, message)
    }

    override fun saveNickname(nickname: String) {
        set(NICKNAME, nickname, shouldCommit = true)
    }

    override fun saveConfig(config: String) {
        set(CONFIG, config)
    }

    override fun saveAdConfig(adConfig: String) {
        set(AD_CONFIG, adConfig)
    }

    override fun saveAbTestGroups(abTestGroups: String) {
        set(AB_TEST_GROUPS, abTestGroups)
    }

    override fun saveAbTestVersions(abTestVersions: String) {
        set(AB_TEST_VERSIONS, abTestVersions)
    }

    override fun saveSpotLanguage(lang: String) {
        set(CONFIG_LANGUAGE, lang)
    }

    /**
     * Every String getter follows this pattern: pick the store, decrypt locally only for encrypted
     * keys in LOCAL_ENCRYPTION mode, and otherwise read directly. Here a missing or undecryptable
     * id becomes "".
     */
    override fun getUserId(): String {
        val key = USER_ID
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, "") ?: ""
        } else {
            return sp.getString(key.keyName, "") ?: ""
        }
    }

    /**
     * set never locally encrypts Booleans, so they are read directly from the store chosen by
     * isEncrypted; false means nothing is saved.
     */
    override fun getIsUserRegistered(): Boolean {
        val key = IS_USER_REGISTERED
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return sp.getBoolean(key.keyName, false)
    }

    /**
     * Returns true whenever the given id differs from the stored one, including when no id has
     * been stored yet.
     */
    private fun isNewGuestUser(currentUserId: String): Boolean {
        return getUserId() != currentUserId
    }

    override fun getAuthToken(): String {
        val key = AUTH_TOKEN
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, "") ?: ""
        } else {
            sp.getString(key.keyName, "") ?: ""
        }
    }

    /**
     * Unlike getAuthToken, this returns null rather than "" when the token is absent or cannot be
     * decrypted.
     */
    override fun getOpenwebToken(): String? {
        val key = OPENWEB_TOKEN
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, null)
        } else {
            sp.getString(key.keyName, null)
        }
    }

    /**
     * Defaults to "en" when nothing is saved; in local mode a decryption failure also falls back
     * to "en" through the elvis.
     */
    override fun getSpotLanguage(): String {
        val key = CONFIG_LANGUAGE
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, "en") ?: "en"
        } else {
            sp.getString(key.keyName, "en")
        }!!
    }

    override fun getConversationId(postId: String): String {
        // Nothing is read from either store here. A spot id of "sp1" and postId "42" give
        // "sp1_42".
        return LocalPreferences.getSpotId().plus("_").plus(postId)
    }

    override fun getCashedCommentMessage(): String? {
        val key = CASHED_COMMENT_MESSAGE
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, null)
        } else {
            sp.getString(key.keyName, null)
        }
    }

    /**
     * set stores Longs without local encryption, so they are read directly; 0 means no start time
     * has been saved.
     */
    override fun getStartReadingTime(): Long {
        val key = START_CONVERSATION_READING_TIME
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return sp.getLong(key.keyName, 0)
    }

    /**
     * Returns 0 once removeConversationReadingTime has run or before any save.
     */
    override fun getConversationReadingTime(): Long {
        val key = CONVERSATION_READING_TIME
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return sp.getLong(key.keyName, 0)
    }

    override fun getGuid(): String {
        val key = GUID
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, "") ?: ""
        } else {
            sp.getString(key.keyName, "") ?: ""
        }
    }

    override fun getPageViewId(): String {
        val key = UNIQUE_PAGE_VIEW_ID
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, "") ?: ""
        } else {
            sp.getString(key.keyName, "") ?: ""
        }
    }

    override fun getConfig(): String? {
        val key = CONFIG
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, null)
        } else {
            sp.getString(key.keyName, null)
        }
    }

    override fun getAdConfig(): String? {
        val key = AD_CONFIG
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, null)
        } else {
            sp.getString(key.keyName, null)
        }
    }

    override fun getAbTestGroups(): String? {
        val key = AB_TEST_GROUPS
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, null)
        } else {
            sp.getString(key.keyName, null)
        }
    }

    override fun getAbTestVersions(): String? {
        val key = AB_TEST_VERSIONS
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, null)
        } else {
            sp.getString(key.keyName, null)
        }
    }

    override fun getUseWhiteNavigationColor(): Boolean {
        val key = USE_WHITE_NAVIGATION_COLOR
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return sp.getBoolean(key.keyName, false)
    }

    /**
     * A missing value becomes "" here. Gson parses "" to null, the !! then throws, and the catch
     * returns an empty map, just as it does for malformed JSON. Gson reads JSON true and false as
     * Boolean, so saved maps read back with Boolean values.
     */
    override fun getReportedComments(): HashMap<String, Boolean> {
        val key = REPORTED_COMMENTS
        val sp = if (key.isEncrypted) esp else sharedPrefs
        val reportedCommentsJson =
            if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
                getLocalEncryptedValue(key, "") ?: ""
            } else {
                sp.getString(key.keyName, "")
            }!!
        return try {
            val reportedComments: HashMap<String, Boolean>? =
                Gson().fromJson(reportedCommentsJson, HashMap::class.java) as HashMap<String, Boolean>?
            reportedComments!!
        } catch (e: Exception) {
            HashMap()
        }
    }

    override fun getNickname(): String {
        val key = NICKNAME
        val sp = if (key.isEncrypted) esp else sharedPrefs
        return if (key.isEncrypted && encryptionMode == EncryptionMode.LOCAL_ENCRYPTION) {
            getLocalEncryptedValue(key, "") ?: ""
        } else {
            sp.getString(key.keyName, "") ?: ""
        }
    }

    /**
     * Also called from saveUserId whenever the user id changes.
     */
    override fun removeNickname() {
        remove(NICKNAME)
    }

    override fun removeAuthToken() {
        remove(AUTH_TOKEN)
    }

    override fun removePageViewId() {
        remove(UNIQUE_PAGE_VIEW_ID)
    }

    override fun removeConversationReadingTime() {
        remove(CONVERSATION_READING_TIME)
    }

    override fun removeConfig() {
        remove(CONFIG)
    }

    override fun removeAdConfig() {
        remove(AD_CONFIG)
    }

    override fun removeAbTestGroups() {
        remove(AB_TEST_GROUPS)
    }

    override fun removeReportedComments() {
        remove(REPORTED_COMMENTS)
    }

    /**
     * Only the plain store is passed to the clear helper. In USE_ENCRYPTED_SHARED_PREFERENCES
     * mode, values held in the encrypted file are left as they are.
     */
    override fun clear() {
        clear(sharedPrefs)
    }

    companion object {
        /**
         * These constants are the on-disk file names; changing either one leaves data already
         * saved under the old name unread.
         */
        const val NAME = "LandaZoSharedPrefs"
        const val NAME_ENCRYPTED = "LandaZoEncryptedSharedPrefs"

        @Volatile
        private var sInstance: SharedPreferencesManager? = null

        /**
         * The whole method is synchronized, so only one instance is ever built. The first context
         * passed is kept, and later calls ignore their argument.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SharedPreferencesManager {
            if (sInstance == null) {
                sInstance = SharedPreferencesManager(context)
            }
            return sInstance!!
        }
    }
}
