package com.ixdavio.android

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.MessageCenter
import com.urbanairship.push.PushMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AirshipPushScratch {
    @Test
    fun push() {
        val home = StartApp.launch()
        println("front: " + home.javaClass.name)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        val pm = UAirship.shared().pushManager
        pm.deliver(PushMessage(Bundle().apply { putString(PushMessage.EXTRA_ALERT, "Alerta uno"); putString("id", "abc123") }))
        StartApp.settle(300)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        println("dialog showing=" + d.isShowing + " msg=" + d.findViewById<android.widget.TextView>(android.R.id.message)?.text)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(300)
        val next = shadowOf(home).nextStartedActivity
        println("started: " + next + " id=" + next?.getStringExtra("id"))

        pm.deliver(PushMessage(Bundle().apply { putString(PushMessage.EXTRA_ALERT, "Alerta dos"); putString(PushMessage.EXTRA_ACTIONS, "{\"open_external_url_action\":\"https://example.com/x\"}") }))
        StartApp.settle(300)
        val d2 = ShadowDialog.getLatestDialog() as AlertDialog
        println("dialog2 showing=" + d2.isShowing + " msg=" + d2.findViewById<android.widget.TextView>(android.R.id.message)?.text)
        d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(300)
        println("started2: " + shadowOf(app).nextStartedActivity)

        pm.deliver(PushMessage(Bundle().apply { putString(PushMessage.EXTRA_ALERT, "Oferta"); putString(PushMessage.EXTRA_RICH_PUSH_ID, "m1"); putString(PushMessage.EXTRA_RICH_PUSH_BODY, "<b>Hola</b> oferta") }))
        StartApp.settle(300)
        println("unread=" + MessageCenter.shared().inbox.unreadCount)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notes = shadowOf(nm).allNotifications
        println("notifications=" + notes.size)
        shadowOf(app).clearNextStartedActivities()
        notes.last().contentIntent.send()
        StartApp.settle(300)
        val opened = shadowOf(app).nextStartedActivity
        println("opened: " + opened)
        val offers = StartApp.open(opened)
        println(StartApp.save(offers, "offers-scratch"))
        println("unread after=" + MessageCenter.shared().inbox.unreadCount)
        offers.onBackPressed(); StartApp.settle(300)
        println(StartApp.dump(offers.window.decorView))
        val alerts = StartApp.open(android.content.Intent(app, com.ixdavio.android.activities.Alerts::class.java))
        println(StartApp.dump(alerts.window.decorView))
        println("showed=" + android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("alerts_showed", ""))
    }
}
