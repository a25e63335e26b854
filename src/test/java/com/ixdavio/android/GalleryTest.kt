package com.ixdavio.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.ixdavio.android.activities.PhotoGallery
import com.ixdavio.android.news.MainAssetView
import com.ixdavio.android.utils.ErrorDialog
import com.ixdavio.standin.StandInServer
import com.ralsabex.nativecore.PhotoZoomView
import com.ralsabex.nativecore.models.arc.ArticleGalleryAssetModel
import com.ralsabex.nativecore.models.arc.ArticleImageAssetModel
import com.ralsabex.nativecore.models.arc.ArticleImageAssetSourceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Job 5: gallery screen, full-screen photo pager with its pop-up ad, photo zoom. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GalleryTest {
    private fun text(a: Activity) = StartApp.dump(a.window.decorView)

    private fun swipeTo(p: Activity, page: Int) {
        p.findViewById<ViewPager>(R.id.pager).setCurrentItem(page, true)
        StartApp.settle(300)
    }

    /** A gallery link shows the gallery; its photo opens the pager, which swipes and opens a photo zoomed. */
    @Test
    fun galleryPagerAndZoom() {
        val gallery = StartApp.launch("ph://gallery/g1")
        assertTrue(text(gallery).contains("\"Las mejores jugadas de la serie\""))
        gallery.findViewById<MainAssetView>(R.id.main_asset).image.performClick()
        val photos = StartApp.open(shadowOf(gallery).nextStartedActivity)
        assertTrue(photos is PhotoGallery)
        assertTrue(text(photos).contains("#caption \"El jonrón de la undécima entrada.\""))
        assertTrue(text(photos).contains("#counter \"1 / 4\""))

        val pager = photos.findViewById<ViewPager>(R.id.pager)
        swipeTo(photos, pager.currentItem + 1)
        assertTrue(text(photos).contains("#caption \"El abridor lanzó seis entradas.\""))
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.image) }
            .first { it.tag == 1 }.performClick()
        val zoom = StartApp.open(shadowOf(photos).nextStartedActivity)
        assertEquals(PhotoZoom::class.java, zoom.javaClass)
        assertTrue(zoom.intent.getStringExtra(PhotoZoom.EXTRA_IMAGE_URL)!!.endsWith("/g1-2-orange.png"))
        assertTrue(text(zoom).contains("#caption \"El abridor lanzó seis entradas.\""))

        // swiping back from the first photo wraps round to the last
        swipeTo(photos, pager.currentItem - 2)
        assertTrue(text(photos).contains("#counter \"4 / 4\""))
    }

    /** One pop-up ad per full group of five photos, at most once, however the reader pages back and forth. */
    @Test
    fun popUpAdEveryFivePhotos() {
        val p = StartApp.launch("ph://gallery/g2").let {
            it.findViewById<MainAssetView>(R.id.main_asset).image.performClick()
            StartApp.open(shadowOf(it).nextStartedActivity)
        }
        val unit = p.getString(R.string.key_dfp_unit_fotogalerias_overlay)
        fun popUps() = ShadowLog.getLogsForTag("MobileAds").count { it.msg.contains(unit) }
        val first = p.findViewById<ViewPager>(R.id.pager).currentItem
        swipeTo(p, first + 3)
        assertEquals(0, popUps())
        swipeTo(p, first + 4)
        StartApp.settle(1000)
        assertTrue(text(p).contains("#counter \"5 / 5\""))
        assertEquals(1, popUps())
        swipeTo(p, first + 3)
        swipeTo(p, first + 4)
        StartApp.settle(1000)
        assertEquals(1, popUps())
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** A signed-in reader opens the comments and leaves while they load (SSO first): they show on return. */
    @Test
    fun commentsArrivingWhileStoppedShowOnReturn() {
        StartApp.launch("ph://login")
        val form = ShadowDialog.getShownDialogs().last { it.isShowing && views(it.window!!.decorView).any { v -> v is EditText } }.window!!.decorView
        views(form).filterIsInstance<EditText>().first().setText("lector@example.com")
        views(form).filterIsInstance<Button>().first { it.text == "Continuar" }.performClick()
        StartApp.settle(1000)

        StandInServer.start(8089)
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoGallery::class.java).putExtra(PhotoGallery.KEY_GALLERY_ID, "g1")
        val controller = Robolectric.buildActivity(PhotoGallery::class.java, intent).setup()
        StartApp.settle(1500)
        controller.get().findViewById<View>(R.id.comments).performClick()
        controller.pause().saveInstanceState(Bundle()).stop()
        StartApp.settle(1500)
        controller.restart().resume()
        StartApp.settle(1500)
        assertTrue(text(controller.get()).contains("Conversación gallery-g1"))
    }

    /** A gallery the API does not hold: the gallery screen offers a retry, the pager closes with a message. */
    @Test
    fun unknownGallery() {
        val gallery = StartApp.launch("ph://gallery/nope") as FragmentActivity
        assertTrue(gallery.supportFragmentManager.fragments.any { it is ErrorDialog })

        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoGallery::class.java).putExtra("gallery_id", "nope")
        val photos = StartApp.open(intent)
        // it closes, and the app falls back to its parent screen
        assertTrue(photos !is PhotoGallery || photos.isFinishing)
        assertEquals(photos.getString(R.string.photo_gallery_error), ShadowToast.getTextOfLatestToast())
    }

    /** A tap on a photo with a click listener clicks it; a one-finger drag pans and clicks nothing. */
    @Test
    fun dragOnPhotoIsNoClick() {
        val zoom = PhotoZoomView(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(zoom)
        var clicks = 0
        zoom.setOnClickListener { clicks++ }
        fun touch(vararg xs: Float) {
            val t = SystemClock.uptimeMillis()
            xs.forEachIndexed { i, x ->
                val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
                zoom.onTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x, 200f, 0))
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        touch(100f, 100f)
        assertEquals(1, clicks)
        touch(100f, 140f, 180f, 220f, 260f, 260f)
        assertEquals(1, clicks)
    }

    /** A gallery teaser whose sources are all at least as wide as the screen asks still shows its first image. */
    @Test
    fun galleryTeaserWithOnlyWideSourcesHasAnImage() {
        val teaser = ArticleImageAssetModel(listOf(ArticleImageAssetSourceModel(null, "https://img.example/1200x800/g.jpg"),
            ArticleImageAssetSourceModel(null, "https://img.example/800x600/g.jpg")), null, null)
        val gallery = ArticleGalleryAssetModel("g1", "Galería", hashMapOf("standardTeaser" to teaser), emptyList())
        assertEquals("https://img.example/1200x800/g.jpg", gallery.toImageAsset()!!.srcForWidth(400))
    }
}
