package com.ralsabex.nativecore.helpers

import com.ralsabex.nativecore.R
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RemoteConfigHelper private constructor(
    val rc: FirebaseRemoteConfig, val initTask: Task<Boolean>
) {

    companion object {
        /**
         * Read only when the instance is first created, so later changes don't affect the fetch
         * interval. 60 * 60 = 3600 seconds, one hour.
         */
        var interval: Long = 60 * 60

        private val instanceDelegate = lazy {
            val rc = FirebaseRemoteConfig.getInstance()

            val defaultsTask = rc.setDefaultsAsync(R.xml.firebase_rc_defaults)

            val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(interval).build()

            val settingTask = rc.setConfigSettingsAsync(settings)
            // whenAllComplete waits for both tasks even if either fails, so fetchAndActivate
            // always runs afterward.
            val initTask = Tasks.whenAllComplete(defaultsTask, settingTask)
                .continueWithTask { rc.fetchAndActivate() }

            return@lazy RemoteConfigHelper(rc, initTask)
        }

        val instance: RemoteConfigHelper get() = instanceDelegate.value
    }

    // Parses the current value of the key as JSON; the callback runs right away if init is done, else after it completes
    inline fun <reified T : Any> get(key: String, crossinline callback: (result: T) -> Unit) {
        val typeToken = object : TypeToken<T>() {}.type
        // Parsed when the callback runs, so a deferred callback receives the value fetchAndActivate
        // left.
        val result by lazy { Gson().fromJson<T>(rc.getString(key), typeToken) }
        if (initTask.isComplete) callback(result) else initTask.addOnCompleteListener { callback(result) }
    }

}
