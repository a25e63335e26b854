/*
 * Builds the intent for the app's system notification settings screen and keeps the app's
 * notification channels matched to a remote JSON map of channel ids to display names.
 * createChannels gets that map through channelMap, deletes local channels whose ids are not in it,
 * and creates the ones that are missing. Ids ending in "-silent" get low importance and no sound;
 * all others get default importance and the bundled sound from sound().
 */
package com.ixdavio.android.utils

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

class NotificationHelper(val context: Context) {

    val TAG = "NotificationHelper"

    //  region Preferences

    fun preferencesIntent(): Intent {
        val preferencesIntent = Intent()
        preferencesIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        // Besides the standard package extra, the package name and the app uid are also added
        // under plain string keys.
        preferencesIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        preferencesIntent.putExtra("app_package", context.packageName)
        preferencesIntent.putExtra("app_uid", context.applicationInfo.uid)
        return preferencesIntent
    }

    fun preferences() {
        context.startActivity(preferencesIntent())
    }

    //  region Channels

    fun sound(): Uri {
        // Builds an android.resource URI from the package name and the integer id of the raw ph
        // resource.
        val path = "android.resource://${context.packageName}/${R.raw.ph}"
        return Uri.parse(path)
    }

    fun channelMap(callback: (Map<String, String>) -> Unit) {
        PrimeraHoraApp.getRemoteVar("android_notification_categories") { json ->
            val type = object : TypeToken<Map<String, String>>() { }.type
            // The remote value is parsed as a JSON object of channel id to display name, such as
            // {"news": "News", "news-silent": "News quiet"}.
            val map: Map<String, String> = Gson().fromJson(json, type)
            callback(map)
        }
    }

    fun createChannels() {

        //  Not needed on pre-O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so older devices skip all of this.
            return
        }

        val notificationManager = NotificationManagerCompat.from(context)

        // Channel sound
        val uri = sound()
        Log.d(TAG, "sound: $uri")

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // The channel list inside the callback is read before any deletion, so the skip check
        // below also sees the deleted ids. Those ids are never in the map, so the check is not
        // affected.
        channelMap { map ->

            val oldChannels = notificationManager.notificationChannelsCompat

            //  Delete channels that aren't in the server list
            oldChannels.filter { !map.containsKey(it.id) }
                .forEach { channel ->
                    Log.d(TAG, "Deleting ${channel.id}...")
                    notificationManager.deleteNotificationChannel(channel.id)
                }

            //  Create channels that don't exist yet.
            for (channel in map) {
                Log.d(TAG, "Received channel: ${channel.key}, ${channel.value}")
                // An id that is already present is left unchanged, so a new display name from the
                // server is not applied to an existing channel.
                if (oldChannels.any { it.id == channel.key }) {
                    continue
                }

                Log.d(TAG, "Creating notification channel: ${channel.key}")
                // For example, "news-silent" gets IMPORTANCE_LOW with its sound cleared, while
                // "news" gets IMPORTANCE_DEFAULT with the ph sound.
                val importance = if (channel.key.endsWith("-silent"))
                    NotificationManagerCompat.IMPORTANCE_LOW
                    else NotificationManagerCompat.IMPORTANCE_DEFAULT

                val builder = NotificationChannelCompat
                    .Builder(channel.key, importance)
                    .setName(channel.value)
                    .setShowBadge(false)

                // Only silent channels will end with "-silent"
                if (!channel.key.endsWith("-silent")) {
                    builder.setSound(uri, audioAttributes)
                } else {
                    builder.setSound(null, null)
                }
                val notificationChannel = builder.build()
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }
}
