/*
 * Exercises the Home screen under Robolectric: what startup sets up, the kinds of feed rows,
 * pull-to-refresh, and the toolbar's inbox badges and buttons. It also tests HomeAdapter and
 * ItemLiveVH on their own, without an activity. Most tests start Home with StartApp.launch and
 * read the feed through rows, which shows each adapter position and pairs its holder with the
 * dumped text of that row. started() empties the application's queue of started activities. A test
 * calls it once to clear the queue, so a later `single()` sees only what the next click started.
 * Steps that depend on time are followed by StartApp.settle or a main-looper idle before anything
 * is asserted.
 */
package com.ixdavio.android

import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.FacebookSdk
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.Gson
import com.ixdavio.android.activities.Alerts
import com.ixdavio.android.activities.Home
import com.ixdavio.android.home.BreakingVH
import com.ixdavio.android.home.HomeAdapter
import com.ixdavio.android.home.ItemHtmlVH
import com.ixdavio.android.home.ItemLiveVH
import com.ixdavio.android.home.ItemOpinionVH
import com.ixdavio.android.common.ItemTextFlowVH
import com.ixdavio.android.common.ItemVH
import com.ixdavio.android.common.LabelVH
import com.ixdavio.android.menu.Menu
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.offers.Offers
import com.ixdavio.android.onboarding.Onboarding
import com.ixdavio.android.utils.AdNative
import com.ixdavio.android.utils.AdScrollerHelper
import com.ixdavio.android.views.HomeToolbar
import com.ralsabex.nativecore.Share
import com.ralsabex.nativecore.User
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.urbanairship.messagecenter.Message
import com.urbanairship.messagecenter.MessageCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Every test runs with the ProvidersRunner on a 360×640 dp xhdpi screen, so the row layouts and
 * touch coordinates below assume that size.
 */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeTest {
    /** Activities started since the last call, most recent first. */
    private fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    /** Scrolls the feed from top to bottom as a user would; each row's holder and its visible texts. */
    private fun rows(home: Home): List<Pair<RecyclerView.ViewHolder, String>> {
        val list = home.findViewById<RecyclerView>(R.id.list)
        // The loop covers itemCount as it is at the moment of the call, so rows added by a later
        // refresh need a new call to rows, as the pull-to-refresh test makes.
        return (0 until list.adapter!!.itemCount).map { i ->
            val holder = StartApp.show(list, i)
            // The holder is kept next to its text so a test can check both the row's holder class
            // and what it shows.
            holder to StartApp.dump(holder.itemView)
        }
    }

    @Test
    fun startRunsProvidersAndHomeListsServedSectionsAndVideos() {
        val home = StartApp.launch() as Home
        val app = RuntimeEnvironment.getApplication()
        // Startup must have initialised Fresco and the Facebook SDK, set User's screen set, turned
        // on Share.usingEndi and forced light mode.
        assertTrue(Fresco.hasBeenInitialized() && FacebookSdk.isInitialized())
        assertEquals("Default-RegistrationLogin", User.screenSet)
        assertTrue(Share.usingEndi)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The three named notification channels must be registered. The channel list is the
        // failure message, so a failure prints what was actually registered.
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertTrue(channels.toString(), channels.containsAll(listOf("noticias", "ultima-hora", "deportes")))

        val screen = StartApp.dump(home.window.decorView)
        assertTrue(screen, screen.contains("Sigue las últimas noticias al momento"))
        // A tap on the special alert's first child must start the latest-news link. started()
        // returns the most recent activity first, so this click is `opened.first()`.
        home.findViewById<ViewGroup>(R.id.special_alert_container).getChildAt(0).performClick()
        val opened = started()
        assertEquals("ph://news/ultimas", opened.first().dataString)
        // first start: Onboarding was opened on top of Home
        assertEquals(Onboarding::class.java.name, opened.last().component!!.className)
        // The whole feed is joined into one string, so each served heading or title may sit in any
        // row. That string is also the failure message.
        val feed = rows(home).joinToString("\n") { it.second }
        for (served in listOf("\"Noticias\"", "\"Deportes\"", "\"Opinión\"", "\"Videos\"", "\"Programas\"",
                "El huracán se aleja y comienzan las labores de recuperación", "Reconstruir mejor, no igual",
                "Brigadas limpian la PR-2 tras el huracán", "Sin libreto: episodio 12"))
            assertTrue("$served not in\n$feed", feed.contains(served))
    }

    @Test
    fun homeShowsEveryRowKindAndPullToRefreshReloads() {
        val home = StartApp.launch() as Home
        val rows = rows(home)
        // The holder classes are collected into a set, and each listed kind must appear at least
        // once anywhere in the feed.
        val kinds = rows.map { it.first.javaClass }.toSet()
        for (kind in listOf(BreakingVH::class.java, ItemVH::class.java, ItemTextFlowVH::class.java, LabelVH::class.java,
                ItemOpinionVH::class.java, ItemHtmlVH::class.java, ItemLiveVH::class.java, AdNative::class.java,
                AdScrollerHelper.AdRevealVH::class.java))
            assertTrue("$kind not in $kinds", kind in kinds)
        // a leading breaking row makes the next article the featured one
        assertTrue(rows[0].first is BreakingVH && rows[1].first.javaClass == ItemVH::class.java)
        assertTrue(rows[1].second, rows[1].second.contains("El huracán se aleja"))
        assertTrue(rows.any { it.first is ItemLiveVH && it.second.contains("En vivo: conferencia de prensa del gobierno") })
        // a native ad row: the spinner goes, the served ad shows
        val list = home.findViewById<RecyclerView>(R.id.list)
        val at = rows.indexOfFirst { it.first is AdNative }
        // The ad row is shown again by its position so its holder is attached before settling.
        // After 1000 ms the spinner must be gone and exactly one ad view must sit in the
        // container.
        val ad = StartApp.show(list, at) as AdNative
        StartApp.settle(1000)
        assertEquals(View.GONE, ad.progress.visibility)
        assertEquals(1, ad.adContainer.childCount)

        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Showing row 0 scrolls the list to its top. SwipeRefreshLayout starts a pull only when
        // its child cannot scroll further up.
        StartApp.show(list, 0)
        // The adapter is kept so the test can check later that the refresh installed a new one.
        val before = list.adapter
        val t = SystemClock.uptimeMillis()
        val x = swipe.width / 2f
        // Every event shares one down time along the centre line: down at y 100, moves to 140, 500
        // and 900, up at 900. This 800-pixel drag is long enough to put the layout into
        // refreshing.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f,
                MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f))
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        assertTrue(swipe.isRefreshing)
        // One second of main-looper time lets the spinner's animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the host's part: Robolectric runs the spinner's view animation but never calls View.onAnimationEnd,
        // where SwipeRefreshLayout's CircleImageView hands over to the refresh listener
        val circle = (0 until swipe.childCount).map { swipe.getChildAt(it) }.single { it.javaClass.simpleName == "CircleImageView" }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(circle)
        StartApp.settle()
        // The refresh must replace the adapter, stop the spinner, and still show the served
        // article in the new rows.
        assertNotSame(before, list.adapter)
        assertFalse(swipe.isRefreshing)
        assertTrue(rows(home).any { it.second.contains("Brigadas limpian la PR-2 tras el huracán") })
    }

    /** Videos, then shows, then each group again with another count: each group keeps its own rows. */
    @Test
    fun videosAndShowsRefreshedKeepTheirRows() {
        // The adapter starts with no news items, so only the video and show groups fill it.
        val adapter = HomeAdapter(listOf())
        // Gson builds each VideoModel from JSON that holds only its id.
        fun videos(vararg ids: Int) = ids.map { Gson().fromJson("{\"id\":$it}", VideoModel::class.java) }
        adapter.videos(videos(1, 2, 3))
        adapter.shows(videos(11, 12))
        // A second call for a group replaces that group's earlier rows rather than adding to them.
        // So only 4, 5 and 13, 14, 15 remain.
        adapter.videos(videos(4, 5))
        adapter.shows(videos(13, 14, 15))
        // A video row maps to its id as text, and a row whose content is an Array maps to element
        // 1, the group heading. The first row is expected to give null.
        val rows = adapter.items.map { (it.content as? VideoModel)?.id?.toString() ?: (it.content as? Array<*>)?.get(1) }
        assertEquals(listOf(null, "Videos", "4", "5", "Programas", "13", "14", "15"), rows)
    }

    /** A live row's holder bound again to another live item (neither with a player) shows the new item. */
    @Test
    fun liveRowReboundShowsTheNewItem() {
        val context = RuntimeEnvironment.getApplication()
        // The layout is inflated against a FrameLayout without attaching to it, so its layout
        // params resolve while the holder alone owns the view.
        val holder = ItemLiveVH(LayoutInflater.from(context).inflate(R.layout.home_live, FrameLayout(context), false))
        holder.bind(NewsModel(id = "l1", title = "Primero", intro = "Uno", contentType = "live"))
        // The second bind must overwrite both the title and the intro set by the first.
        holder.bind(NewsModel(id = "l2", title = "Segundo", intro = "Dos", contentType = "live"))
        assertEquals("Segundo", holder.title.text.toString())
        assertEquals("Dos", holder.intro.text.toString())
    }

    @Test
    fun toolbarBadgesAndButtons() {
        val home = StartApp.launch() as Home
        val alert = home.findViewById<View>(R.id.alert)
        val offer = home.findViewById<View>(R.id.offer)
        // served alerts not seen yet
        assertTrue(alert.isSelected)
        val inbox = MessageCenter.shared().inbox
        // With every message read, the offer badge must be off. A new unread message turns it on,
        // and reading that message turns it off again, each checked after a 300 ms settle.
        inbox.messages.forEach { inbox.markMessageRead(it) }
        StartApp.settle(300)
        assertFalse(offer.isSelected)
        inbox.addMessage(Message("home-test", "Oferta", "<p>Oferta</p>", System.currentTimeMillis()))
        StartApp.settle(300)
        assertTrue(offer.isSelected)
        inbox.markMessageRead(inbox.getMessage("home-test"))
        StartApp.settle(300)
        assertFalse(offer.isSelected)
        // This drains the activities started at launch, so each `single()` below sees only the
        // activity its click started.
        started()

        offer.performClick()
        assertEquals(Offers::class.java.name, started().single().component!!.className)
        alert.performClick()
        val alerts = started().single()
        assertEquals(Alerts::class.java.name, alerts.component!!.className)
        // Opening Alerts is what counts as seeing them, so the next launch's alert button is no
        // longer selected.
        StartApp.open(alerts)
        // once the alerts have been seen, the next start shows no badge
        val again = StartApp.launch() as Home
        assertFalse(again.findViewById<View>(R.id.alert).isSelected)

        again.findViewById<View>(R.id.menu_button).performClick()
        StartApp.settle(500)
        // The menu is a DialogFragment tagged "menu". While it is showing, the alert button must
        // be INVISIBLE.
        val menu = again.supportFragmentManager.findFragmentByTag("menu") as DialogFragment
        assertTrue(menu is Menu && menu.dialog!!.isShowing)
        assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.alert).visibility)
    }

    @Test
    fun aToolbarTakenOffTheScreenStopsFollowingTheInbox() {
        val home = StartApp.launch() as Home
        // A second HomeToolbar is built outside the layout and then added to and removed from the
        // content view, so it goes through attach and detach.
        val toolbar = HomeToolbar(home)
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        content.addView(toolbar)
        content.removeView(toolbar)
        val inbox = MessageCenter.shared().inbox
        inbox.addMessage(Message("toolbar-test", "Oferta", "<p>Oferta</p>", System.currentTimeMillis()))
        StartApp.settle(300)
        // A message added after the detach must not select the removed toolbar's offer.
        assertFalse(toolbar.offer.isSelected)
        // Marking the message read stops the shared inbox from keeping an unread message after
        // this test.
        inbox.markMessageRead(inbox.getMessage("toolbar-test"))
    }
}
