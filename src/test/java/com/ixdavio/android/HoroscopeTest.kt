/*
 * Drives the horoscope screens: the Section grid reached by the horoscope link, and the Horoscope
 * detail opened with an EXTRA_SELECTED sign number. It also covers sharing, whose short link is
 * resolved against the server on port 8089. Checks read the dumped window text, where each shown
 * text is expected as an id tag followed by its quoted text. One test starts StandInServer itself
 * and steps the activity lifecycle by hand. It checks that signs arriving while the screen is
 * stopped are shown after the restart. The last test opens the detail with an unlisted sign and
 * with no sign at all.
 */
package com.ixdavio.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixdavio.android.activities.Home
import com.ixdavio.android.horoscope.Horoscope
import com.ixdavio.android.section.Section
import com.ixdavio.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** Job 7: the horoscope grid of twelve signs, a sign's detail and its share. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HoroscopeTest {
    private fun text(a: Activity) = StartApp.dump(a.window.decorView)

    /** The horoscope link shows the served signs; tapping Tauro opens its text, dates and lucky numbers,
     *  and share offers a short link to Tauro's page. */
    @Test
    fun signFromGrid() {
        val section = StartApp.launch("ph://horoscope") as Section
        val list = section.findViewById<RecyclerView>(R.id.list)
        // The grid must hold exactly twelve signs.
        assertEquals(12, list.adapter!!.itemCount)
        val grid = text(section)
        assertTrue(grid.contains("#name \"Aries\""))
        assertTrue(grid.contains("#date \"21 mar - 19 abr\""))
        // Scrolling to position 11 binds the last signs, so their names and dates appear in the
        // dump.
        list.scrollToPosition(11)
        StartApp.settle(300)
        assertTrue(text(section).contains("#name \"Piscis\""))
        assertTrue(text(section).contains("#date \"22 dic - 19 ene\"")) // Capricornio spans the new year
        // Back at the top, child 1 is the second sign, Tauro, which must be sent as 2, so the sign
        // number counts from 1.
        list.scrollToPosition(0)
        StartApp.settle(300)

        list.getChildAt(1).performClick()
        val next = shadowOf(section).nextStartedActivity
        assertEquals(2, next.getIntExtra(Horoscope.EXTRA_SELECTED, -1))
        val detail = StartApp.open(next)
        val screen = text(detail)
        assertTrue(screen.contains("#name \"Tauro\""))
        assertTrue(screen.contains("#date \"20 abr - 20 may\""))
        assertTrue(screen.contains("#text \"Ordena tus cuentas; una buena noticia llega por escrito.\""))
        assertTrue(screen.contains("#lucky \"6, 14, 33\""))
        assertTrue(screen.contains("#chance \"Dinero\""))

        detail.findViewById<View>(R.id.share).performClick()
        StartApp.settle(1000)
        // The started activity is a chooser wrapping the share intent under EXTRA_INTENT, and the
        // message text is read from that inner intent.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val message = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(message, message.startsWith("Mira el horóscopo - vía Diario Ejemplo: http://127.0.0.1:8089/s/"))
        val link = URL(message.substringAfter(": ")).openConnection() as HttpURLConnection
        // Redirects are turned off so the short link's own response is read, and its Location
        // header must name Tauro's page.
        link.instanceFollowRedirects = false
        assertEquals("https://www.diario-ejemplo.example/horoscopo/tauro", link.getHeaderField("Location"))
    }

    /** The reader leaves before the signs arrive: the sign shows on return. */
    @Test
    fun signArrivingWhileStoppedShowsOnReturn() {
        StandInServer.start(8089)
        val intent = Intent(RuntimeEnvironment.getApplication(), Horoscope::class.java).putExtra(Horoscope.EXTRA_SELECTED, 2)
        // The activity is resumed and then stopped at once, before any settle, so the signs'
        // response arrives while it is stopped.
        val controller = Robolectric.buildActivity(Horoscope::class.java, intent).create().start().postCreate(null).resume()
        controller.pause().saveInstanceState(Bundle()).stop()
        StartApp.settle(1500)
        controller.restart().resume().visible()
        StartApp.settle(300)
        assertTrue(text(controller.get()).contains("#name \"Tauro\""))
    }

    /** A sign the server does not list leaves the detail empty with no share; no sign at all closes the screen. */
    @Test
    fun unknownOrMissingSign() {
        StartApp.launch("ph://horoscope")
        val context = RuntimeEnvironment.getApplication()
        // Sign 13 lies outside the twelve served signs. The screen stays open, keeps only its
        // generic title, and hides share.
        val unknown = StartApp.open(Intent(context, Horoscope::class.java).putExtra(Horoscope.EXTRA_SELECTED, 13))
        assertTrue(unknown is Horoscope && !unknown.isFinishing)
        val screen = text(unknown)
        assertTrue(screen.contains("#title \"${context.getString(R.string.horoscope_title)}\""))
        assertFalse(screen.contains("#name"))
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.share).visibility)

        // Without the extra the screen closes, and what opens in its place must be Home.
        assertTrue(StartApp.open(Intent(context, Horoscope::class.java)) is Home)
    }
}
