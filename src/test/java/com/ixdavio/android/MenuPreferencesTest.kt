/*
 * Robolectric tests that drive the app through its launcher menu, preferences screen, text size,
 * onboarding, update prompt and offers inbox. They check the intents each tap starts and the text
 * each screen shows. Shared helpers flatten view trees and lay out lists so every row can be found
 * by its label. next() pops started intents one at a time, so tests clear or drain that queue
 * before the tap they check. Reflection resets Main's statics and plants a Remote Config value
 * before a launch, and the @After hook clears that planted value after every test.
 */
package com.ixdavio.android

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.provider.Settings
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.ixdavio.android.activities.Main
import com.ixdavio.android.fragments.AboutWebViewFragment
import com.ixdavio.android.offers.Offers
import com.ixdavio.android.onboarding.Onboarding
import com.ixdavio.android.preferences.Preferences
import com.ixdavio.android.preferences.PreferencesFragment
import com.ixdavio.android.preferences.TextSize
import com.ixdavio.android.section.Section
import com.ralsabex.nativecore.User
import com.ralsabex.nativecore.widgets.ResizableTextView
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.MessageCenter
import com.urbanairship.push.PushMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job 9: menu, preferences, text size, onboarding, update prompt, offers. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MenuPreferencesTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first, parent before children; a view that is not a ViewGroup yields only itself. A
     * layout holding two TextViews gives [layout, first, second].
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Joins the texts of every TextView in tree order with newlines, so a contains check matches a
     * phrase in any one of them.
     */
    private fun text(v: View) = views(v).filterIsInstance<TextView>().joinToString("\n") { it.text }
    /**
     * Each call removes one intent from the shadow application's queue and returns null once the
     * queue is empty, which the assertNull checks rely on.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    /**
     * Casts to the appcompat AlertDialog and throws if the latest dialog is another kind; step()
     * is the variant for the framework AlertDialog.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Lays a list out tall enough for every row and returns the row showing this text. */
    private fun row(list: RecyclerView, label: String): View {
        // 720 px is 360dp at the xhdpi density in @Config. The 20000 px height makes the
        // RecyclerView attach every row, not only those a screen would show, so childCount covers
        // the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 20000)
        // The label must equal a TextView's text exactly, not just be contained in it; first
        // throws NoSuchElementException when no row matches.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { r -> views(r).any { it is TextView && it.text == label } }
    }

    /** The launcher, with its menu open (Home's menu button). */
    private fun menu(): Dialog {
        val home = StartApp.launch()
        // Drops the intents queued by the launch, so the next() after a menu tap sees only what
        // that tap started.
        shadowOf(app).clearNextStartedActivities()
        home.findViewById<View>(R.id.menu_button).performClick()
        // Lets the menu dialog appear before it is fetched as the latest dialog.
        StartApp.settle(500)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Opens a fresh launcher and menu on every call, so each row tap starts from the same state.
     */
    private fun menuRow(label: String): View = row(menu().findViewById(R.id.recycler), label)

    /** Launcher, menu, "Ajustes". */
    private fun preferences(): Preferences {
        menu().findViewById<View>(R.id.prefs).performClick()
        // The tap queues the Preferences intent, and StartApp.open turns it into a running
        // activity.
        return StartApp.open(next()) as Preferences
    }

    private fun prefRow(prefs: Activity, title: String): View =
        row((prefs as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PreferencesFragment>().first().listView, title)

    /** Robolectric keeps the app's statics between tests: the update check starts as in a new process. */
    private fun newProcess() {
        // Both fields are statics, hence the null receiver; a name that Main does not declare
        // makes getDeclaredField throw NoSuchFieldException. Resetting sUpdateChecked lets the
        // next launch run the update check again.
        listOf("sUpdateChecked" to false, "sSharedPrefs" to null).forEach { (name, value) ->
            Main::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    /** The `update` value as a config served by Remote Config and activated (its server is not reachable here). */
    private fun served(update: String?) {
        val rc = FirebaseRemoteConfig.getInstance()
        // Reads the singleton's private activated cache, so a value written here is seen as if a
        // fetch had been activated.
        val activated = FirebaseRemoteConfig::class.java.getDeclaredField("activatedConfigsCache").apply { isAccessible = true }.get(rc) as ConfigCacheClient
        // Null clears the activated cache, which the @After hook uses to keep one test's config
        // out of the next.
        if (update == null) return activated.clear()
        // The container holds only the "update" key, and put returns a Task that completes
        // asynchronously.
        val put = activated.put(ConfigContainer.newBuilder().replaceConfigsWith(mapOf("update" to update)).build())
        // Polls every 10 ms until the write completes, so a launch right after reads the planted
        // value. The loop has no upper bound.
        while (!put.isComplete) Thread.sleep(10)
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    fun restoreConfig() = served(null)

    @Test
    fun menuListsTheConfiguredRowsAndOpensTheirScreens() {
        val menu = menu()
        // Laying the list out first attaches all rows, so the window text read next includes rows
        // below the fold.
        val deportes = row(menu.findViewById(R.id.recycler), "Deportes")
        val shown = text(menu.window!!.decorView)
        listOf("Ajustes", "Secciones", "Portada", "Deportes", "Horóscopo", "Ofertas", "Otros servicios", "Clasificados", "Diario digital", "Aplicación")
            .forEach { assertTrue(it, shown.contains(it)) }

        // The row was found before the text check; its click queues exactly the section intent
        // that next() pops.
        deportes.performClick()
        val section = next()
        assertEquals("ph://news/deportes", section.dataString)
        assertTrue(StartApp.open(section) is Section)

        menuRow("Ofertas").performClick()
        assertTrue(StartApp.open(next()) is Offers)
    }

    @Test
    fun externalMenuRowsOpenTheirUrlOrTheAppStore() {
        menuRow("Clasificados").performClick()
        assertEquals("https://www.newsportal.example/clasificados/", next().dataString)
        // An app that is not installed, with no store app to take market:, opens the store's web page.
        menuRow("Diario digital").performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.diario", next().dataString)
    }

    @Test
    fun preferencesShowAboutPageAndSwitchNightModeAtOnce() {
        val prefs = preferences()
        // The about page replaces the settings list inside the same activity, which is why the
        // title is read from prefs after settling.
        prefRow(prefs, "Información de la aplicación").performClick()
        StartApp.settle(300)
        assertEquals("Información", prefs.findViewById<TextView>(R.id.title).text.toString())
        val web = prefs.findViewById<WebView>(R.id.webview)
        // lastLoadDataWithBaseURL holds the HTML the page handed to loadDataWithBaseURL.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Sobre esta aplicación"))
        // The page exposes this object to JavaScript under the name "About".
        val about = shadowOf(web).getJavascriptInterface("About") as AboutWebViewFragment.AboutInterface
        assertTrue(about.versionName, about.versionName.startsWith("Versión "))
        assertFalse(about.isNightModeEnabled)
        // Back pops the about page, and the title returns to the settings title.
        prefs.onBackPressed()
        StartApp.settle(300)
        assertEquals("Ajustes", prefs.findViewById<TextView>(R.id.title).text.toString())

        prefRow(prefs, "Modo nocturno").performClick()
        StartApp.settle(500)
        // Both the app's stored flag and AppCompat's process-wide default mode must change.
        assertTrue(PrimeraHoraApp.isNightModeEnabled(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The screen is rebuilt at once with the night colours.
        assertTrue(prefs.isDestroyed)
        // Switching the mode recreates the activity as a new instance, so the test looks for a
        // resumed, undestroyed Preferences of this application.
        val night = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
            .filterIsInstance<Preferences>().first { it.application === app && !it.isDestroyed }
        // Masking keeps only the night bits of uiMode and drops its type bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // The cast assumes the container's parent has a plain colour background.
        assertEquals(0xFF1E1E1E.toInt(), ((night.findViewById<View>(R.id.container).parent as View).background as ColorDrawable).color)
        // And back to day.
        prefRow(night, "Modo nocturno").performClick()
        StartApp.settle(500)
        assertFalse(PrimeraHoraApp.isNightModeEnabled(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun preferenceRowsSendHelpMailRateAndOpenOtherApps() {
        val prefs = preferences()
        prefRow(prefs, "Ayuda").performClick()
        val chooser = next()
        // The mail intent travels inside a chooser, under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // A mailto: selector limits the choice to mail apps while ACTION_SEND carries the address
        // and body.
        assertEquals("mailto:", mail.selector!!.dataString)
        assertEquals(listOf("support@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body must carry the API level and the device's manufacturer, brand and model from
        // Build.
        assertTrue(body, body.contains("(API ${Build.VERSION.SDK_INT})") && body.contains("Dispositivo: ${Build.MANUFACTURER} ${Build.BRAND} ${Build.MODEL}"))

        prefRow(prefs, "Califica la aplicación").performClick()
        StartApp.settle(100)
        // The negative button dismisses the rating dialog without starting anything, so next() is
        // null.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        StartApp.settle(100)
        assertNull(next())
        // A second tap is needed, since the first dialog was dismissed.
        prefRow(prefs, "Califica la aplicación").performClick()
        StartApp.settle(100)
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(100)
        // The positive button opens the store's web page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", next().dataString)

        prefRow(prefs, "Términos y condiciones").performClick()
        assertEquals("https://www.publisher.example/terminosycondiciones/", next().dataString)

        prefRow(prefs, "Otras aplicaciones").performClick()
        // The other-apps list is shown inside the preferences activity, where the epaper button is
        // looked up.
        StartApp.settle(300)
        prefs.findViewById<View>(R.id.epaper).performClick()
        // This store link uses market: inside a chooser, unlike the https store link the menu row
        // falls back to.
        val store = next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("market://details?id=com.newspaperdirect.elnuevodiaandroid", store.dataString)
    }

    @Test
    fun textSizeEnlargesArticleText() {
        val prefs = preferences()
        prefRow(prefs, "Tamaño del texto").performClick()
        val size = StartApp.open(next()) as TextSize
        val sample = size.findViewById<TextView>(R.id.sample)
        // textSize is in pixels, so the comparison is in pixels too.
        val base = sample.textSize
        // Setting progress directly still notifies the bar's listener; the sample is expected to
        // grow after settling.
        size.findViewById<SeekBar>(R.id.seek).progress = 2
        StartApp.settle(200)
        assertTrue(sample.textSize > base)

        // A later article reads the chosen size, and its body must match the sample within 0.01
        // px.
        val article = StartApp.launch("ph://news/a1")
        val body = views(article.window.decorView).filterIsInstance<ResizableTextView>().first()
        assertEquals(sample.textSize, body.textSize, 0.01f)
    }

    @Test
    fun closedPreferencesLeaveNoSignInListenerBehind() {
        // Keeps a live reference to the static list, so its size reflects listeners added and
        // removed later.
        val listeners = User::class.java.getDeclaredField("globalStatusListeners").apply { isAccessible = true }.get(null) as List<*>
        val before = listeners.size
        // Built directly rather than through the launcher; setup runs create, start and resume.
        val prefs = Robolectric.buildActivity(Preferences::class.java).setup()
        StartApp.settle(300)
        assertEquals(before + 1, listeners.size) // the login row follows sign-in while shown
        // Taking the screen down in lifecycle order must remove the listener it added.
        prefs.pause().stop().destroy()
        assertEquals(before, listeners.size)
    }

    @Test
    fun onboardingWalksItsStepsAndDoesNotShowAgain() {
        // With notifications off, onboarding shows its notification step.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        StartApp.launch()
        val onboarding = StartApp.open(next())
        assertTrue(onboarding is Onboarding)
        assertTrue(text(onboarding.window.decorView).contains("Tu cuenta"))
        // go_on leaves the account step, and each later step is a dialog.
        onboarding.findViewById<View>(R.id.go_on).performClick()
        StartApp.settle(200)
        assertTrue(text(step().window!!.decorView).contains("Notificaciones"))
        // Declining a step moves on to the next one.
        step().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        StartApp.settle(200)
        assertTrue(text(step().window!!.decorView).contains("Ubicación"))
        step().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        StartApp.settle(300)
        val tips = text(onboarding.window.decorView)
        listOf("Consejos", "Abre el menú para navegar por las secciones.", "Comenzar").forEach { assertTrue(it, tips.contains(it)) }
        onboarding.findViewById<View>(R.id.btn).performClick()
        // The tips button finishes onboarding.
        assertTrue(onboarding.isFinishing)

        shadowOf(app).clearNextStartedActivities()
        // A second launch starts no activity, so onboarding does not return.
        StartApp.launch()
        assertNull(next())
    }

    /**
     * The framework AlertDialog, unlike alert(), which expects the appcompat one.
     */
    private fun step() = ShadowDialog.getLatestDialog() as android.app.AlertDialog

    /** Onboarding as Home opens it, past its first step. */
    private fun onboarding(): Onboarding {
        // Opened directly rather than by the launcher; queued intents are cleared before going
        // past the first step.
        val onboarding = StartApp.open(Intent(app, Onboarding::class.java)) as Onboarding
        shadowOf(app).clearNextStartedActivities()
        onboarding.findViewById<View>(R.id.go_on).performClick()
        StartApp.settle(200)
        return onboarding
    }

    @Test
    fun onboardingNotificationSettingsAndLocationBranches() {
        StartApp.launch()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        val onboarding = onboarding()
        // Accept opens the app's notification settings; coming back goes on to location.
        step().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(100)
        // Settings are started for a result, and the test answers with RESULT_CANCELED to show
        // that onboarding moves on anyway.
        val settings = shadowOf(onboarding).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.action)
        assertEquals(app.packageName, settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        shadowOf(onboarding).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        StartApp.settle(200)
        val location = step()
        assertTrue(text(location.window!!.decorView).contains("Ubicación"))
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(100)
        // single() also asserts that exactly one permission was requested.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(onboarding).lastRequestedPermission.requestedPermissions.single())

        // Notifications on and location granted: with location services off it asks again, with them on it goes to the tips.
        notifications.setNotificationsEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val services = shadowOf(app.getSystemService(LocationManager::class.java))
        services.setLocationEnabled(false)
        // With notifications on, the notification step is skipped, and location services being off
        // brings up a new location dialog, not the earlier one.
        onboarding()
        assertTrue(step() !== location && step().isShowing)
        services.setLocationEnabled(true)
        // With services on, no dialog appears and the tips show straight away.
        assertTrue(text(onboarding().window.decorView).contains("Consejos"))
    }

    /**
     * Variants are made by text replacement, so the spacing in "\"force\": false" and the 9999
     * must stay as written, or replace leaves the config unchanged.
     */
    private val newer = """{"AndroidVersion": 23, "new_build_version": 9999, "force": false, "AlertURL": "https://store.example/app", "alert_message": "Nueva versión"}"""

    /**
     * Drains every queued intent, since generateSequence stops at the first null, and returns the
     * first one aimed at Update; the queue is empty afterwards.
     */
    private fun updateStarted(): Intent? = generateSequence { next() }.toList().firstOrNull { it.component?.className == Update::class.java.name }

    @Test
    fun newerUpdateConfigOpensTheUpdatePrompt() {
        newProcess()
        served(newer)
        StartApp.launch()
        val prompt = StartApp.open(updateStarted()!!)
        val shown = text(prompt.window.decorView)
        assertTrue(shown, shown.contains("Nueva versión") && shown.contains("No, gracias"))
        prompt.findViewById<View>(R.id.update).performClick()
        // The update button opens AlertURL through a chooser and closes the prompt.
        assertEquals("https://store.example/app", next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        assertTrue(prompt.isFinishing)
    }

    @Test
    fun updatePromptOncePerDayUnlessForcedAndOnlyForNewerBuilds() {
        newProcess()
        served(newer)
        StartApp.launch()
        assertTrue(updateStarted() != null)
        // Same config, new process, same day: no prompt this time.
        newProcess()
        StartApp.launch()
        assertNull("asked today already", updateStarted())

        newProcess()
        served(newer.replace("\"force\": false", "\"force\": true"))
        StartApp.launch()
        val forced = StartApp.open(updateStarted()!!)
        assertEquals(View.GONE, forced.findViewById<View>(R.id.noThanks).visibility)
        assertEquals(View.GONE, forced.findViewById<View>(R.id.close).visibility)
        // Neither back nor update closes a forced prompt.
        forced.onBackPressed()
        forced.findViewById<View>(R.id.update).performClick()
        assertFalse(forced.isFinishing)

        val build = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        // The first case makes new_build_version equal to the installed versionCode; the second
        // raises AndroidVersion from 23 to 99. Neither may start the prompt.
        for (config in listOf(newer.replace("9999", "$build"), newer.replace("\"AndroidVersion\": 23", "\"AndroidVersion\": 99"))) {
            newProcess()
            // Clears the default preferences file before each case, so only the served config
            // decides.
            app.getSharedPreferences(app.packageName + "_preferences", 0).edit().clear().commit()
            served(config)
            StartApp.launch()
            assertNull(config, updateStarted())
        }
    }

    @Test
    fun offersListTheInboxAndOpenARichPushMessage() {
        StartApp.launch()
        // Delivers a rich push as if it had arrived, with an alert, an inbox id and a body;
        // settling lets the inbox take it in.
        UAirship.shared().pushManager.deliver(PushMessage(Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, "Oferta de verano")
            putString(PushMessage.EXTRA_RICH_PUSH_ID, "verano-1")
            putString(PushMessage.EXTRA_RICH_PUSH_BODY, "<p>Suscríbete a mitad de precio</p>")
        }))
        StartApp.settle(300)
        val offers = StartApp.launch("ph://offers")
        assertTrue(text(offers.window.decorView).contains("Oferta de verano"))
        // The message URI carries the same id as the push, and setPackage keeps the view intent
        // inside this app.
        val message = StartApp.open(Intent(MessageCenter.VIEW_MESSAGE_INTENT_ACTION, Uri.fromParts("message", "verano-1", null)).setPackage(app.packageName))
        assertTrue(text(message.window.decorView).contains("Suscríbete a mitad de precio"))
    }
}
