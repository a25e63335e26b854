/*
 * Drives the preference list. After the XML hierarchy is inflated, views registers this fragment
 * as change listener for the notifications and night_mode switches and as click listener for a
 * fixed set of keys. Clicks are dispatched by key to analytics events, external pages, the host
 * Preferences activity's sub-screens, a rating dialog, the text-size screen or a support email.
 * onResume keeps the notifications switch matched to whether the system allows notifications for
 * the app.
 */
package com.ixdavio.android.preferences

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.utils.NotificationHelper
import com.ixdavio.android.views.LoginPreference

class PreferencesFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    var notifications: TwoStatePreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        views()
    }

    override fun onPreferenceChange(pref: Preference, newValue: Any): Boolean {
        // Both registered preferences are switches, so the value is taken as a Boolean; returning
        // true at the end lets the new value be stored.
        val on = newValue as Boolean
        when (pref.key) {
            "notifications" -> {
                activity?.let {
                    NotificationHelper(it).preferences()
                }
            }
            "night_mode" -> {
                // Without an activity the change is still accepted, but nothing else happens.
                val activity: FragmentActivity = activity ?: return true
                AnalyticsWrapper(activity).event("Night_Mode", "Switch", if (on) "ON" else "OFF")
                PrimeraHoraApp.updateNightMode(activity, on)
                activity.recreate()
            }
        }
        return true
    }

    override fun onPreferenceClick(pref: Preference): Boolean {
        val analytics = activity?.let {
            AnalyticsWrapper(it)
        }
        // Preferences with no key, or with a key not listed here, fall through with no action.
        pref.key?.apply {
            when(this) {
                "rate" -> rate()
                "info" -> (activity as Preferences).info()
                "terms" -> {
                    analytics?.event("App_Terms", "", "")
                    external("https://www.publisher.example/terminosycondiciones/")
                }
                "privacy" -> {
                    analytics?.event("App_PrivacyOther_Apps", "", "")
                    external("https://www.publisher.example/politicadeprivacidad/")
                }
                "us" -> external("https://www.publisher.example/acerca/")
                "other" -> (activity as Preferences).other()
                "text" -> activity?.startActivity(Intent(context, TextSize::class.java))
                "alerts" -> {
                    activity?.let {
                        analytics?.event("Notification_Center", "Action", "Preference")
                        NotificationHelper(it).preferences()
                    }
                }
                "help" -> supportEmail()
            }
        }
        // Returning false reports the click as not consumed, so the framework's default handling
        // for the preference still runs.
        return false
    }

    fun external(url: String) {
        PrimeraHoraApp.openUrl(activity, Uri.parse(url))
    }

    /**
     * Asks for confirmation before opening the app's Play Store page; only the positive button
     * opens it and logs App_Rating.
     */
    fun rate() {
        activity?.let {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + it.packageName)
            val yesListener = DialogInterface.OnClickListener { dialog, _ ->
                it.startActivity(Intent(Intent.ACTION_VIEW, uri))
                AnalyticsWrapper(it).event("App_Rating", "", null)
                dialog.dismiss()
            }
            val noListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            AlertDialog.Builder(it)
                    .setTitle(R.string.prefs_rate_title)
                    .setMessage(R.string.prefs_rate_msg)
                    .setPositiveButton(R.string.prefs_rate_yes, yesListener)
                    .setNegativeButton(R.string.prefs_rate_no, noListener)
                    .show()
        }
    }

    /**
     * Must run after setPreferencesFromResource: each lookup needs the inflated hierarchy, and the
     * !! and casts throw if a key is missing or has another type.
     */
    fun views() {
        (findPreference<Preference>("login") as LoginPreference).setFragmentManager(childFragmentManager)
        notifications = findPreference<Preference>("notifications") as TwoStatePreference
        notifications?.onPreferenceChangeListener = this
        findPreference<Preference>("night_mode")!!.onPreferenceChangeListener = this
        val keys = arrayOf("alerts", "text", "rate", "info", "terms", "privacy", "us", "other", "help")
        for (key in keys) {
            findPreference<Preference>(key)!!.onPreferenceClickListener = this
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on each resume because notification permission may have changed in system
        // settings meanwhile.
        notifications?.isChecked = hasNotifications()
    }

    fun hasNotifications(): Boolean {
        activity?.let {
            return NotificationManagerCompat.from(it).areNotificationsEnabled()
        }
        return false
    }


    /**
     * Fills a template with app version, OS, device and carrier and lets the user pick an app to
     * send it; the suppression covers PackageInfo.versionCode.
     */
    @Suppress("DEPRECATION")
    fun supportEmail() {
        activity?.let {
            val subject = getString(R.string.prefs_about_help_subject)
            val pm = it.packageManager
            val target = Intent(Intent.ACTION_SEND)
            target.putExtra(Intent.EXTRA_SUBJECT, subject)
            target.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
            val template = getString(R.string.support_mail_tmpl)
            var carrier = getString(R.string.support_mail_unavailable)
            var versionCode = -1
            // versionName falls back to "unknown" when the package reports none, and to the
            // unavailable placeholder when the lookup fails, leaving versionCode at -1.
            val versionName = carrier.let { unavailable ->
                try {
                    pm.getPackageInfo(it.packageName, 0).apply {
                        versionCode = this.versionCode
                    }.versionName ?: "unknown"
                } catch (e: PackageManager.NameNotFoundException) {
                    unavailable
                }
            }
            // Carrier name replaces the "unavailable" placeholder when it can be read
            try {
                val tm = it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                carrier = tm.networkOperatorName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Find the VERSION_CODES constant name matching the running SDK level
            var osName: String? = null
            // Reflection over the public constants: the first whose int value equals SDK_INT
            // supplies the name, for example Q on API 29.
            for (field in Build.VERSION_CODES::class.java.fields) {
                try {
                    if (field.getInt(null) == Build.VERSION.SDK_INT) {
                        osName = field.name
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // There is no match when the running level is newer than every known constant;
            // codename and release are used instead.
            if (osName == null) {
                osName = Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE
            }
            // The template must hold six placeholders in this order: version name, version code,
            // OS name, SDK level, device string, carrier.
            val message = String.format(template,
                    versionName, versionCode,
                    osName, Build.VERSION.SDK_INT,
                    Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL,
                    carrier
            )
            target.putExtra(Intent.EXTRA_TEXT, message)
            // The mailto selector limits which apps can handle the send to those accepting mailto,
            // while ACTION_SEND still carries the subject, recipient and body extras.
            target.selector = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
            val chooser = Intent.createChooser(target, subject, null)
            it.startActivity(chooser)
        }
    }
}
