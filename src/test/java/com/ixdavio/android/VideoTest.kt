package com.ixdavio.android

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavio.android.activities.Video
import com.ixdavio.android.news.MainAssetView
import com.google.gson.Gson
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ralsabex.nativecore.video.VideoDialog
import com.ralsabex.nativecore.video.VideoWebChromeClient
import com.ralsabex.nativecore.video.VideoWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 6: a video or live event with its player page, details, related rows and share. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VideoTest {
    private fun text(a: Activity) = StartApp.dump(a.window.decorView)
    private fun player(a: Activity) = shadowOf(a.findViewById<MainAssetView>(R.id.main_asset).video as WebView).lastLoadDataWithBaseURL

    /** A video link shows the video's details, its player page, related link and recommendations, and shares it. */
    @Test
    fun videoFromLink() {
        val video = StartApp.launch("ph://video/1001")
        val screen = text(video)
        assertTrue(screen.contains("#title \"Brigadas limpian la PR-2 tras el huracán\""))
        assertTrue(screen.contains("#intro \"Trabajos desde la madrugada\""))
        assertTrue(screen.contains("#related_link \"El huracán se aleja y comienza la recuperación\""))
        val page = player(video)
        assertEquals(com.ralsabex.nativecore.Mvp.BASE_URL, page.baseUrl)
        assertTrue(page.data.contains("var CONF = { id: 1001, autoplay: false, adtag: \"\", adtagOverlay: \"\", audio: true, aspect: \"16:9\" }"))

        val list = video.findViewById<RecyclerView>(R.id.list)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        StartApp.settle(300)
        assertTrue(text(video).contains("Cinco rutas para recorrer la isla en bicicleta"))

        list.scrollToPosition(0)
        StartApp.settle(300)
        video.findViewById<View>(R.id.related_link).performClick()
        // a link off the app's own site opens in the browser tab
        assertEquals("https://www.newsportal.example/noticias/puerto-rico/notas/el-huracan-se-aleja-y-comienza-la-recuperacion/",
            shadowOf(video).nextStartedActivity.dataString)

        video.findViewById<View>(R.id.share).performClick()
        StartApp.settle(1000)
        val share = shadowOf(video).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val message = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(message, message.startsWith("Brigadas limpian la PR-2 tras el huracán http://127.0.0.1:8089/s/"))
    }

    /** Once the recommendations have come, scrolling down the video page (no fresh layout) reaches every row of its list. */
    @Test
    fun scrollingReachesTheRecommendations() {
        val list = StartApp.launch("ph://video/1001").findViewById<RecyclerView>(R.id.list)
        val seen = mutableSetOf<Int>()
        do {
            (0 until list.childCount).mapTo(seen) { list.getChildAdapterPosition(list.getChildAt(it)) }
            val before = list.computeVerticalScrollOffset()
            list.scrollBy(0, list.height / 2)
            shadowOf(Looper.getMainLooper()).idle()
        } while (list.computeVerticalScrollOffset() != before)
        assertTrue(list.adapter!!.itemCount > 5)
        assertEquals((0 until list.adapter!!.itemCount).toSet(), seen - RecyclerView.NO_POSITION)
    }

    /** A live link opens the served live event, playing its channel in the live template, with no share. */
    @Test
    fun liveFromLink() {
        val live = StartApp.launch("ph://livestream/501")
        val screen = text(live)
        assertTrue(screen.contains("#section \"En Vivo\""))
        assertTrue(screen.contains("#title \"En vivo: conferencia de prensa del gobierno\""))
        assertFalse(screen.contains("#share"))
        assertTrue(player(live).data.contains("<div id=\"live\">live-channel-7</div>"))
    }

    /** A video or live event the API does not hold closes the screen with a message. */
    @Test
    fun unknownVideo() {
        for (link in listOf("ph://video/9999", "ph://livestream/9")) {
            ShadowToast.reset()
            val a = StartApp.launch(link)
            assertTrue(link, a !is Video || a.isFinishing)
            assertEquals(a.getString(R.string.video_error), ShadowToast.getTextOfLatestToast())
        }
    }

    /** Full screen closed with the back key gives the screen back its orientation; the player tells playing from paused. */
    @Test
    fun fullScreenBackRestoresOrientationAndPlayState() {
        val video = StartApp.launch("ph://video/1001")
        val web = video.findViewById<MainAssetView>(R.id.main_asset).video as VideoWebView
        val chrome = shadowOf(web).webChromeClient as VideoWebChromeClient
        chrome.onShowCustomView(View(video), object : android.webkit.WebChromeClient.CustomViewCallback {
            override fun onCustomViewHidden() {}
        })
        StartApp.settle(300)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, video.requestedOrientation)
        chrome.dialog!!.dialog!!.cancel()
        StartApp.settle(300)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.requestedOrientation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, VideoDialog.originalOrientation)

        // The page answers myGFRMPlayer.paused(): "false" while the video plays.
        Thread { Thread.sleep(100); web.js.state("false") }.start()
        assertTrue(web.js.isPlaying())
    }

    /** A video with no categories has no vanity links. */
    @Test
    fun videoWithoutCategoriesHasNoVanityUrl() {
        val model = Gson().fromJson("{\"id\": 7, \"categories\": []}", VideoModel::class.java)
        assertEquals("", model.vanityUrl())
        assertEquals("", model.parentVanityUrl())
    }
}
