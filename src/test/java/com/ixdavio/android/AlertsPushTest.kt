/*
 * Exercises the alerts screen, in-app push dialogs, notification channels and segment tags under
 * Robolectric, using the shared StartApp helpers and the local test server. Each test launches a
 * screen through StartApp and then triggers one input: a click, a delivered PushMessage, a refresh
 * callback or a reflective call. It then lets queued work run with StartApp.settle before
 * asserting on views, started intents or library state. Pushes go through the UAirship push
 * manager, so the app's own push handling decides whether a dialog appears and which buttons it
 * offers.
 */
package com.ixdavio.android

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import com.ixdavio.android.activities.Alerts
import com.ixdavio.android.activities.News
import com.ixdavio.android.utils.NotificationHelper
import com.ixdavio.android.views.Preloader
import com.ixdavio.standin.StandInServer
import com.ralsabex.nativecore.helpers.UAHelper
import com.urbanairship.UAirship
import com.urbanairship.channel.AirshipChannel
import com.urbanairship.push.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job 8: alerts list and unread badge, pushes shown in-app, notification channels. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AlertsPushTest {
    /**
     * A getter, so each read returns the application Robolectric created for the current test, not
     * one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Wraps the alert text and each extra pair as string entries of one bundle; for example "id"
     * to "a4" becomes an id extra. The push manager then receives it as a push, and the settle
     * lets the app's reaction run so a dialog or started activity can be checked right away.
     */
    private fun push(alert: String, vararg extras: Pair<String, String>) {
        UAirship.shared().pushManager.deliver(PushMessage(Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, alert)
            extras.forEach { putString(it.first, it.second) }
        }))
        StartApp.settle(300)
    }

    /**
     * The test fails here if no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun badgeCountsUnreadAlertsUntilSeen() {
        val home = StartApp.launch()
        val badge = home.findViewById<View>(R.id.alert)
        assertTrue("4 served alerts, none seen", badge.isSelected)

        // The click only records the Alerts intent on Home's shadow, so StartApp.open has to build
        // the screen from that intent.
        badge.performClick()
        val alerts = StartApp.open(shadowOf(home).nextStartedActivity)
        assertTrue(alerts is Alerts)
        val list = StartApp.dump(alerts.window.decorView)
        listOf("Alerta de inundaciones en la costa norte", "El huracán se aleja y comienzan las labores de recuperación",
            "La selección de baloncesto anuncia su lista para el preolímpico",
            "La serie más vista del año vuelve con una segunda temporada").forEach { assertTrue(it, list.contains(it)) }

        // Back on Home: it pauses while Alerts is in front and resumes when Alerts closes.
        val instr = InstrumentationRegistry.getInstrumentation()
        instr.callActivityOnPause(home)
        alerts.onBackPressed()
        instr.callActivityOnResume(home)
        // Gives the work triggered by Home's resume time to finish before the badge is read again.
        StartApp.settle(1000)
        assertFalse("all alerts seen", badge.isSelected)
    }

    @Test
    fun failedAlertsRequestClosesPreloaderAndSpinner() {
        // Starting and at once stopping the server leaves nothing to answer, so the Alerts request
        // fails. The finally block starts it again so that later tests find it running.
        StandInServer.start(8089).stop()
        try {
            val alerts = StartApp.open(Intent(app, Alerts::class.java))
            assertTrue(StartApp.dump(alerts.window.decorView).contains(app.getString(R.string.alerts_error)))
            assertFalse("preloader", ShadowDialog.getShownDialogs().any { it is Preloader && it.isShowing })

            // A pull to refresh: the layout shows its spinner and calls the screen's listener.
            val swipe = alerts.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            swipe.isRefreshing = true
            // The listener is a private field of SwipeRefreshLayout and is read by reflection,
            // because setting isRefreshing does not call it.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            StartApp.settle(1000)
            // A failed refresh must also turn both indicators off, not only the failed first load.
            assertFalse("spinner", swipe.isRefreshing)
            assertFalse("preloader", ShadowDialog.getShownDialogs().any { it is Preloader && it.isShowing })
        } finally {
            StandInServer.start(8089)
        }
    }

    @Test
    fun pushWhileHomeIsOpenShowsAlertThatOpensArticle() {
        val home = StartApp.launch()
        // Drops the intents recorded during launch, so the next intent read is the one caused by
        // the push dialog.
        shadowOf(app).clearNextStartedActivities()
        push("Alerta de inundaciones", "id" to "a4")
        val d = dialog()
        assertTrue(d.isShowing)
        assertEquals("Alerta de inundaciones", d.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
        // The positive button opens the article named by the push's id extra.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(100)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(News::class.java.name, next.component!!.className)
        assertEquals("a4", next.getStringExtra("id"))
        // Opening the intent checks that id a4 resolves to the flood alert article served by the
        // test server.
        val article = StartApp.open(next)
        assertTrue(StartApp.dump(article.window.decorView).contains("Alerta de inundaciones en la costa norte"))
    }

    @Test
    fun pushBranches() {
        StartApp.launch()
        // A push without an article id (or id "video") offers only OK.
        push("Sin nota", "id" to "video")
        // For such a push the positive button is hidden, and the negative button carries the OK
        // label.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        assertEquals(app.getString(R.string.push_alert_ok), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // Closed before the next push, so only the next push's dialog is open when dialog() is
        // called again.
        dialog().dismiss()

        // URL action: receiving the push opens nothing; "see" opens the URL in-app through openUrl.
        shadowOf(app).clearNextStartedActivities()
        val path = "/deportes/beisbol/notas/los-pelicanos-ganan-en-entradas-extra/"
        // The actions extra is a JSON object that maps the action name to the site path.
        push("Los Pelícanos ganan", PushMessage.EXTRA_ACTIONS to "{\"open_external_url_action\":\"$path\"}")
        assertNull(shadowOf(app).nextStartedActivity)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(100)
        // Read from the application's shadow because the URL is opened with the application
        // context, not with an activity.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(News::class.java.name, opened.component!!.className)
        assertEquals(path, opened.getStringExtra("uri"))
    }

    @Test
    fun channelsFollowRemoteConfig() {
        StartApp.launch()
        val nm = NotificationManagerCompat.from(app)
        // A channel created before the helper runs and missing from the remote list, so
        // createChannels has to remove it.
        nm.createNotificationChannel(NotificationChannelCompat.Builder("viejo", NotificationManagerCompat.IMPORTANCE_HIGH).setName("Viejo").build())
        NotificationHelper(app).createChannels()
        // The settle lets the channel work finish before the channel list is read.
        StartApp.settle(1000)
        val ids = nm.notificationChannelsCompat.map { it.id }.toSet()
        assertTrue(ids.toString(), ids.containsAll(listOf("noticias", "ultima-hora", "deportes", "entretenimiento", "noticias-silent")))
        assertFalse("channel not in the remote list is deleted", "viejo" in ids)
        val loud = nm.getNotificationChannelCompat("noticias")!!
        val silent = nm.getNotificationChannelCompat("noticias-silent")!!
        assertEquals(NotificationManagerCompat.IMPORTANCE_DEFAULT, loud.importance)
        assertEquals("android.resource://${app.packageName}/${R.raw.ph}", loud.sound.toString())
        assertEquals(NotificationManagerCompat.IMPORTANCE_LOW, silent.importance)
        assertNull(silent.sound)
    }

    /** The reader's DMP segments are kept as channel tags: a changed list adds its new segments and removes the dropped ones. */
    @Test
    fun segmentTagsFollowTheSegments() {
        // addUserSegments is private, so it is looked up by reflection with its exact parameter
        // types, UAirship and List.
        val save = UAHelper::class.java.getDeclaredMethod("addUserSegments", UAirship::class.java, List::class.java).apply { isAccessible = true }
        save.invoke(UAHelper(), UAirship.shared(), listOf("deportes", "politica"))
        // The second list replaces the first: deportes is dropped, politica stays and salud is
        // added.
        save.invoke(UAHelper(), UAirship.shared(), listOf("politica", "salud"))
        // tagGroups is a private field of the channel, read directly so the segment group can be
        // compared with exactly the latest list.
        val groups = AirshipChannel::class.java.getDeclaredField("tagGroups").apply { isAccessible = true }.get(UAirship.shared().channel) as Map<*, *>
        assertEquals(setOf("politica", "salud"), groups["altetra-segments"])
    }
}
