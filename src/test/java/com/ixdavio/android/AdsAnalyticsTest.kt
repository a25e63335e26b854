package com.ixdavio.android

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.galrerel.compass.core.model.compass.UserType
import com.galrerel.compass.tracker.CompassTracking
import com.ixdavio.android.home.HomeAdapter
import com.ixdavio.android.news.MainAssetView
import com.ixdavio.android.utils.AdNative
import com.ixdavio.android.utils.DIMS
import com.ixdavio.android.utils.ErrorDialog
import com.ixdavio.standin.StandInServer
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.helpers.GalrerelHelper
import com.ralsabex.nativecore.helpers.PianoHelper
import com.ralsabex.nativecore.widgets.AdDialog
import com.google.android.gms.ads.admanager.AdManagerAdView
import io.piano.android.altetra.AltetraSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** Job 12: ads through the Mobile Ads stand-in (served by the stand-in server), analytics, the subscription check, the network error dialog. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdsAnalyticsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** The ad requests the Mobile Ads stand-in made of the stand-in server, each with its outcome ("filled", "no fill"). */
    private fun adRequests(unit: String) = logs("MobileAds").filter { it.contains(" $unit targeting ") }

    /** Time passes on the main thread (the app's delayed posts run), then the network calls come back. */
    private fun later(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        StartApp.settle(1000)
    }

    /** Lets the app's calls come back until done holds (bounded). */
    private fun settleUntil(done: () -> Boolean) {
        repeat(10) { if (!done()) StartApp.settle(300) }
        assertTrue(done())
    }

    /** The start, until remote config has turned Compass tracking on (its `services` default enables it). */
    private fun started(link: String = ""): Activity = StartApp.launch(link).also { settleUntil { GalrerelHelper.ready } }

    private fun errorDialog(screen: Activity): Dialog =
        (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ErrorDialog>().last().dialog!!

    @Test
    @Config(shadows = [RenderedWebView::class])
    fun filledHomeShowsFooterBannerBrandshareRowsAndTheScrollToRevealAd() {
        val home = StartApp.launch()
        val footer = adRequests("/NETWORK_CODE/news-site.example/home/app_footer").single()
        // Targeting: the screen's keys plus the reader's segments served by the DMP stand-in.
        listOf("section=home", "position=footer", "pageType=trunk", "cxsegments=[seg-deportes", ": filled").forEach { assertTrue(footer, footer.contains(it)) }
        // The served banner is the first asked size, 320x50 dp.
        val banner = views(home.findViewById(R.id.ad_inline_layout)).filterIsInstance<TextView>().single()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ad_inline_layout).visibility)
        assertEquals("Anuncio", banner.text.toString())
        assertEquals(listOf(640, 100), listOf(banner.layoutParams.width, banner.layoutParams.height))

        // The scroller's picture is drawn behind the list, and the reveal row opens to its height.
        val list = home.findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as HomeAdapter
        val picture = home.findViewById<WebView>(R.id.ad_scroll_to_reveal)
        assertTrue(shadowOf(picture).lastLoadDataWithBaseURL.data.contains("<img src=\"http://127.0.0.1:8089/cdn/ads/scroller-360x600-orange.png\"/>"))
        val reveal = StartApp.show(list, adapter.adRevealPos).itemView
        assertTrue("${adapter.adRevealHeight}", adapter.adRevealHeight > 1)
        assertEquals(adapter.adRevealHeight, reveal.layoutParams.height)
        reveal.performClick()
        assertTrue(logs("MobileAds").contains("performClick Image: custom format 11746744 /NETWORK_CODE/news-site.example/home/app_scroll"))

        // Both brandshare rows carry the served texts: the native one above the reveal row, the partner one after the news.
        val native = StartApp.show(list, adapter.adRevealPos - 1).itemView
        settleUntil { native.findViewById<View>(R.id.bs_header) != null }
        assertEquals("Cinco ideas para ahorrar energía en casa", native.findViewById<TextView>(R.id.bs_header).text.toString())
        assertEquals("${app.getString(R.string.brandstudio_by_label)} Energía Solar del Caribe", native.findViewById<TextView>(R.id.bs_disclaimer).text.toString())
        val partner = StartApp.show(list, (0 until adapter.itemCount).first { adapter.getItemViewType(it) == adapter.VIEW_AD_BS_PARTNER }).itemView
        settleUntil { partner.findViewById<View>(R.id.bs_header) != null }
        assertEquals("La cocina criolla llega a tu mesa", partner.findViewById<TextView>(R.id.bs_header).text.toString())
        assertEquals("Contenido pagado por Mercado Central", partner.findViewById<TextView>(R.id.bs_disclaimer).text.toString())
        assertEquals(View.VISIBLE, partner.findViewById<View>(R.id.bs_logo).visibility)
        for (format in listOf("11746744", "12383126", "12382580"))
            assertTrue(format, logs("MobileAds").any { it.startsWith("recordImpression: custom format $format ") })
    }

    @Test
    fun aBrandshareRowReboundWhileItsAdLoadsShowsOnlyTheNewAd() {
        val list = StartApp.launch().findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as HomeAdapter
        val row = adapter.onCreateViewHolder(list, adapter.VIEW_AD_BS_NATIVE) as AdNative
        row.bind(AdNative.BRANDSHARE_NATIVE_ID)
        row.bind(AdNative.BRANDSHARE_PARTNER_ID)
        settleUntil { row.adContainer.findViewById<View>(R.id.bs_header) != null }
        StartApp.settle(1000)
        assertEquals(1, row.adContainer.childCount)
        assertEquals("La cocina criolla llega a tu mesa", row.adContainer.findViewById<TextView>(R.id.bs_header).text.toString())
    }

    @Test
    fun screenViewsReachTheAnalyticsStandInsWithTheirDimensions() {
        started()
        later(600)
        val home = AnalyticsWrapper.screenTrail.last()
        mapOf("screen_name" to "Home", DIMS.CONTENT_SECTION to "home", "page_location" to "https://www.news.example",
            DIMS.IS_LOGGED_IN to "No").forEach { (k, v) -> assertEquals(k, v, home[k]) }
        assertEquals("/", CompassTracking.getInstance().tracked.last().name)

        StartApp.launch("ph://news/a2")
        val article = AnalyticsWrapper.screenTrail.last()
        val headline = "Los Pelícanos ganan en entradas extra y empatan la serie"
        mapOf("screen_name" to headline, DIMS.CONTENT_TITLE to headline, DIMS.CONTENT_ID to "a2", DIMS.CONTENT_SECTION to "/deportes",
            DIMS.CONTENT_SUBSECTION to "/deportes/beisbol", DIMS.CONTENT_AUTHORS to "maria-lopez", DIMS.CONTENT_TOPICS to "deportes-locales",
            DIMS.CONTENT_HEADLINE_WORD_COUNT to "10").forEach { (k, v) -> assertEquals(k, v, article[k]) }
        val url = article["page_location"]!!
        assertTrue(url, url.endsWith("/deportes/beisbol/notas/los-pelicanos-ganan-en-entradas-extra/"))
        assertEquals("/deportes/beisbol/notas/los-pelicanos-ganan-en-entradas-extra/", CompassTracking.getInstance().tracked.last().name)
        // DMP page view, with the page before it (Home) as referrer.
        val view = AltetraSdk.getInstance().pushedEvents.last()
        assertEquals(url, view.location)
        assertEquals("http://www.news.example", view.referrer)
        assertTrue(view.customParameters.any { it.name == "loggedIn" && it.value == "No" })
        assertTrue(view.customParameters.any { it.name == "gfr-app" && it.value == "y" })
        assertTrue(adRequests("/NETWORK_CODE/news-site.example/deportes/app_footer").single().contains("contentId=a2"))
    }

    @Test
    fun subscriptionCheckRunsAtStartAndReportsNoAccess() {
        started("ph://login")
        assertNotNull("PianoHelper.init ran at start", PianoHelper.getInstance())
        val form = ShadowDialog.getLatestDialog().window!!.decorView
        views(form).filterIsInstance<EditText>().first().setText("lector@example.com")
        views(form).filterIsInstance<Button>().first { it.text == "Continuar" }.performClick()
        StartApp.settle(1000)
        later(600)

        // Signing in syncs the store's purchases: Play Billing cannot bind the Play Store here (3 = BILLING_UNAVAILABLE).
        assertTrue(logs("PianoHelper").contains("checkInventory"))
        assertTrue(logs("PlayBillingHelper").contains("setup finished: 3"))
        assertTrue(logs("PianoHelper").contains("Can't sync user subs from store, got: 3"))
        // The user reference comes from the stand-in server; Piano finds no access for it.
        val ref = PreferenceManager.getDefaultSharedPreferences(app).getString("piano_user_ref", null)
        assertTrue("$ref", ref!!.startsWith("ref-"))
        assertTrue(logs("PianoHelper").contains("userHasGenericAccess --> false"))
        assertEquals("Yes", AnalyticsWrapper.screenTrail.last()[DIMS.IS_LOGGED_IN])

        StartApp.launch("ph://news/a2")
        val page = CompassTracking.getInstance().tracked.last()
        assertEquals(UserType.Logged, page.vars["userType"])
        assertEquals("Non-Subscribers", (page.vars["user"] as Map<*, *>)["user_type"])
        assertEquals("Yes", (page.vars["user"] as Map<*, *>)["is_logged_in"])
    }

    @Test
    fun serverDownShowsTheErrorDialogAndRetryLoadsTheScreen() {
        StandInServer.start(8089).stop()
        try {
            val home = StartApp.open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName))
            val dialog = errorDialog(home)
            // A failed connection has no status code: the dialog tells of no connection.
            assertEquals(app.getString(R.string.error_no_internet), dialog.findViewById<TextView>(R.id.message).text.toString())
            assertTrue(logs("AnalyticsWrapperLog").any { it.startsWith("event: Error_API, URI, http://127.0.0.1:8089/") })
            assertFalse(StartApp.dump(home.window.decorView).contains("Alerta de inundaciones en la costa norte"))

            StandInServer.start(8089)
            val retry = dialog.findViewById<View>(R.id.retry)
            assertEquals(View.VISIBLE, retry.visibility)
            retry.performClick()
            StartApp.settle()
            assertFalse(dialog.isShowing)
            assertTrue(StartApp.dump(home.window.decorView).contains("Alerta de inundaciones en la costa norte"))
        } finally {
            StandInServer.start(8089)
        }
    }

    @Test
    fun unknownGalleryGetsTheApiErrorDialogWithoutAnErrorEvent() {
        val gallery = StartApp.launch("ph://gallery/nope")
        val dialog = errorDialog(gallery)
        assertEquals(app.getString(R.string.error_no_api), dialog.findViewById<TextView>(R.id.message).text.toString())
        // No endpoint is passed, so no Error_API event; retry asks again and gets the dialog again.
        assertFalse(logs("AnalyticsWrapperLog").any { it.contains("Error_API") })
        dialog.findViewById<View>(R.id.retry).performClick()
        StartApp.settle()
        assertFalse(dialog.isShowing)
        assertTrue(errorDialog(gallery).isShowing)
    }

    @Test
    fun adUnitComesFromTheGivenIdElseTheSectionElseNoneAndAnUnheldUnitStaysHidden() {
        val section = StartApp.launch("ph://news/deportes/beisbol")
        // Footer of each tab: derived from its section; "deportes/beisbol" is not a known ad section, so "general",
        // a unit that the ad server does not hold.
        assertTrue(adRequests("/NETWORK_CODE/news-site.example/deportes/app_footer").single().contains("section=deportes}"))
        val general = adRequests("/NETWORK_CODE/news-site.example/general/app_footer").single()
        assertTrue(general, general.contains("section=deportes/beisbol}") && general.endsWith(": no fill"))
        fun footer() = views(section.window.decorView).single { it.id == R.id.ad_inline_layout }
        assertEquals(View.GONE, footer().visibility)
        section.findViewById<ViewPager2>(R.id.pager).currentItem = 0
        StartApp.settle(1000)
        assertEquals("Anuncio", views(footer()).filterIsInstance<TextView>().single().text.toString())
        // Section sponsor rows: the template unit for the section, 120x40, each showing the served banner.
        val sponsor = adRequests("/NETWORK_CODE/news-site.example/deportes/app_section_ad")
        assertTrue(sponsor.isNotEmpty() && sponsor.all { it.startsWith("banner [120x40]") && it.endsWith(": filled") })
        val shown = views(section.window.decorView).filter { it.id == R.id.ad_view && it.visibility == View.VISIBLE }
        assertTrue(shown.isNotEmpty() && shown.all { views(it).filterIsInstance<TextView>().single().layoutParams.height == 80 })

        ShadowLog.reset()
        val author = StartApp.launch("ph://author/maria-lopez")
        // Neither an ad unit nor a section: no unit is set and no position is guessed.
        val request = adRequests("null").single()
        assertFalse(request, request.contains("position="))
        assertTrue(request, request.endsWith(": no fill"))
        assertEquals(View.GONE, author.findViewById<View>(R.id.ad_inline_layout).visibility)
    }

    @Test
    fun galleryPopUpShowsAtItsFifthPhotoAndATapClosesIt() {
        val gallery = StartApp.launch("ph://gallery/g2")
        gallery.findViewById<MainAssetView>(R.id.main_asset).image.performClick()
        val photos = StartApp.open(shadowOf(gallery).nextStartedActivity)
        val pager = photos.findViewById<ViewPager>(R.id.pager)
        val popUp = photos.findViewById<View>(R.id.ad_overlay)
        repeat(3) { pager.setCurrentItem(pager.currentItem + 1, false); StartApp.settle(200) }
        assertEquals(View.GONE, popUp.visibility)
        pager.setCurrentItem(pager.currentItem + 1, false)
        StartApp.settle(1000)
        val request = adRequests("/NETWORK_CODE/news-site.example/fotogalerias/app_overlay").single()
        listOf("banner [300x250]", "position=infotoad_1", "section=entretenimiento", ": filled").forEach { assertTrue(request, request.contains(it)) }
        assertEquals(View.VISIBLE, popUp.visibility)
        assertEquals(listOf(600, 500), views(popUp).filterIsInstance<TextView>().last().layoutParams.let { listOf(it.width, it.height) })
        // The gallery asks for no countdown: the label is centred, and the pop-up stays until it is tapped.
        assertEquals(View.GONE, popUp.findViewById<View>(R.id.auto_close).visibility)
        later(10000)
        assertEquals(View.VISIBLE, popUp.visibility)
        popUp.performClick()
        assertEquals(View.GONE, popUp.visibility)
    }

    /** The pop-up ad dialog, recreated by the system (a rotation) without its ad, closes in place of crashing. */
    @Test
    fun adDialogRecreatedWithoutItsAdCloses() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        AdDialog().apply { setAdView(AdManagerAdView(host.get())) }.show(host.get().supportFragmentManager, "ad")
        StartApp.settle(200)
        assertTrue(host.get().supportFragmentManager.fragments.any { it is AdDialog })
        host.recreate()
        StartApp.settle(200)
        assertTrue(host.get().supportFragmentManager.fragments.none { it is AdDialog })
    }
}

/** The host's web renderer, which Robolectric does not have: a page loads at once and is 300 CSS px high. */
@Implements(WebView::class)
class RenderedWebView : ShadowWebView() {
    @field:RealObject
    private lateinit var web: WebView

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        webViewClient?.onPageFinished(web, null)
    }

    @Implementation
    protected fun getContentHeight() = 300
}
