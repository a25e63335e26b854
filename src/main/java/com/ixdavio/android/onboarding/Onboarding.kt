/*
 * Runs onboarding as a chain of steps: the login fragment, a notification dialog, a location
 * dialog, then the tips fragment, whose button calls end. Each step method calls the next directly
 * when its condition is already met. The two system round trips, the notification settings screen
 * and the location permission request, come back through onActivityResult and
 * onRequestPermissionsResult, keyed by the companion request codes. Both dialogs are not
 * cancelable and Back does nothing, so the user leaves only through these steps.
 */
package com.ixdavio.android.onboarding

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.ralsabex.nativecore.Location
import com.ixdavio.android.R

class Onboarding : AppCompatActivity() {
    companion object {
        /**
         * The two request codes must differ so the result callbacks route to the right step.
         */
        const val REQ_NOTIFICATIONS_SETTINGS = 1004
        const val REQ_LOCATION_PERMISSION = 1005
        const val PREF = "pref_onboarding_3_20"
    }

    /**
     * Created once with the activity; afterLogin removes this same instance, so it must be the one
     * put in by onCreate.
     */
    val loginFragment = OnboardingLogin()
    val tipsFragment = OnboardingTips()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        window.statusBarColor = resources.getColor(R.color.red_dark)
        supportFragmentManager.beginTransaction().replace(R.id.content, loginFragment).commit()
    }

    /**
     * Called by OnboardingLogin after a register or login callback with an account, or after a
     * skip. If notifications are already enabled, the dialog is skipped and the flow goes straight
     * to the location step.
     */
    fun afterLogin() {
        supportFragmentManager.beginTransaction().remove(loginFragment).commit()
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            promptForNotifications()
        } else {
            afterNotifications()
        }
    }

    /**
     * Each button's listener receives its own button id in which, so the accept button takes the
     * BUTTON_POSITIVE branch and the no button the BUTTON_NEGATIVE one.
     */
    fun promptForNotifications() {
        AlertDialog.Builder(this)
                .setTitle(R.string.onboarding_notifications_title)
                .setMessage(R.string.onboarding_notifications_text)
                .setPositiveButton(R.string.onboarding_accept, { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        DialogInterface.BUTTON_NEGATIVE -> {
                            afterNotifications()
                        }
                        DialogInterface.BUTTON_POSITIVE -> {
                            // Checked again when the button is pressed; if notifications were
                            // enabled meanwhile, the settings screen is skipped.
                            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                                startActivityForResult(
                                        notificationsSettingsIntent(),
                                        REQ_NOTIFICATIONS_SETTINGS
                                )
                            } else {
                                afterNotifications()
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.onboarding_no, { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        DialogInterface.BUTTON_NEGATIVE -> {
                            afterNotifications()
                        }
                        DialogInterface.BUTTON_POSITIVE -> {
                            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                                startActivityForResult(
                                        notificationsSettingsIntent(),
                                        REQ_NOTIFICATIONS_SETTINGS
                                )
                            } else {
                                afterNotifications()
                            }
                        }
                    }
                })
                .setCancelable(false)
                .show()
    }

    /**
     * Both branches set the same action and differ only in extras. O and later pass the package
     * under Settings.EXTRA_APP_PACKAGE, while older releases pass the package and the app uid
     * under plain string keys.
     */
    fun notificationsSettingsIntent(): Intent = Intent().apply {
        val packageName = packageName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra("app_package", packageName)
            putExtra("app_uid", applicationInfo.uid)
        }
    }

    /**
     * Accept asks for fine location, and the result returns through onRequestPermissionsResult; no
     * goes straight to the tips.
     */
    fun promptForLocation() {
        AlertDialog.Builder(this)
                .setTitle(R.string.onboarding_location_title)
                .setMessage(R.string.onboarding_location_text)
                .setPositiveButton(R.string.onboarding_accept, { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            ActivityCompat.requestPermissions(
                                    this,
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                    REQ_LOCATION_PERMISSION
                            )
                        }
                        else -> {
                            afterLocation()
                        }
                    }
                })
                .setNegativeButton(R.string.onboarding_no, { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            ActivityCompat.requestPermissions(
                                    this,
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                    REQ_LOCATION_PERMISSION
                            )
                        }
                        else -> {
                            afterLocation()
                        }
                    }
                })
                .setCancelable(false)
                .show()
    }

    fun hasLocationPermission(): Boolean =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Without the fine location permission, the location dialog is shown. With it,
     * Location.checkForLocationServices gets two callbacks: the first continues to the tips, the
     * second shows the location dialog again.
     */
    fun afterNotifications() {
        if (!hasLocationPermission()) {
            promptForLocation()
        } else {
            Location.checkForLocationServices(this,
                    { afterLocation() },
                    { promptForLocation() }
            )
        }
    }

    fun afterLocation() {
        // This can run from result callbacks that may arrive after state is saved, where commit
        // would throw IllegalStateException; commitAllowingStateLoss avoids that, but the change
        // can be lost if the activity is restored.
        supportFragmentManager.beginTransaction().replace(R.id.content, tipsFragment).commitAllowingStateLoss()
    }

    fun end() {
        // Stores false under PREF in the default preferences; apply writes asynchronously, so
        // finish does not wait for it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF, false).apply()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any return from the notification settings screen, whatever the resultCode, re-enters
            // afterNotifications and so moves on toward location.
            REQ_NOTIFICATIONS_SETTINGS -> {
                afterNotifications()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // grantResults is not read: granted or denied, the flow moves on to the tips.
            REQ_LOCATION_PERMISSION -> {
                afterLocation()
            }
        }
    }

    // Back navigation is disabled while onboarding is shown.
    override fun onBackPressed() {
    }

}
