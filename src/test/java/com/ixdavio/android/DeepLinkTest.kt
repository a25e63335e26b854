package com.ixdavio.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavio.android.activities.Home
import com.ixdavio.android.activities.News
import com.ixdavio.android.activities.Video
import com.ixdavio.android.author.Author
import com.ixdavio.android.gallery.Gallery
import com.ixdavio.android.offers.Offers
import com.ixdavio.android.section.LastNews
import com.ixdavio.android.section.Section
import com.ixdavio.android.tag.TagList
import com.ixdavio.android.utils.ArticleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 11: ph:// links (DeepLink) and site links inside the app (ArticleHelper.intentFromUri, PrimeraHoraApp.openUrl). */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DeepLinkTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Scrolls the list until a TextView showing [text] is on screen. */
    private fun scrollTo(list: RecyclerView, text: String): TextView {
        // Depth-first search: a TextView whose text contains the target is returned, otherwise the
        // children are searched in order.
        fun find(v: View): TextView? = when {
            v is TextView && v.text.toString().contains(text) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        while (true) {
            find(list)?.let { return it }
            val before = list.computeVerticalScrollOffset()
            list.scrollBy(0, list.height / 2)
            shadowOf(Looper.getMainLooper()).idle()
            // check throws once a scroll no longer moves the list, so a missing text fails the
            // test instead of looping forever.
            check(list.computeVerticalScrollOffset() != before) { "\"$text\" not in the list" }
        }
    }

    @Test
    fun linksInAnArticleOpenTheLinkedArticleOrACustomTab() {
        val news = StartApp.launch("ph://news/a1")
        val list = news.findViewById<RecyclerView>(R.id.list)

        // a site link in the body text opens that article in the app
        val body = scrollTo(list, "el último boletín")
        val spanned = body.text as Spanned
        // single() requires exactly one clickable span in the paragraph; onClick receives the
        // TextView as its widget.
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java).single().onClick(body)
        val next = shadowOf(news).nextStartedActivity
        // The site link becomes a News intent that carries the path as its KEY_URI extra.
        assertEquals("/noticias/puerto-rico/notas/alerta-de-inundaciones-en-la-costa-norte/", next.getStringExtra(News.KEY_URI))
        val linked = StartApp.open(next)
        assertTrue(linked is News)
        assertTrue(StartApp.dump(linked.findViewById(R.id.list)).contains("\"Alerta de inundaciones en la costa norte\""))

        // a link to another site (a citation) opens in a custom tab
        scrollTo(list, "Informe de situación núm. 5").performClick()
        val tab = shadowOf(news).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://emergencias.example/informe-5", tab.dataString)
        // The session extra marks a Custom Tabs launch, as opposed to a plain ACTION_VIEW.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun everyHostResolvesToItsScreen() {
        // link -> screen and its extras; null: nothing is started
        val cases = listOf<Triple<String, Class<*>?, Map<String, Any>>>(
            Triple("ph://news", Home::class.java, mapOf()),
            Triple("ph://news/deportes/beisbol", Section::class.java, mapOf("section" to "/deportes", "subsection" to "/deportes/beisbol")),
            Triple("ph://news/opinion", Section::class.java, mapOf("section" to "/opinion")),
            Triple("ph://news/ultimahora", LastNews::class.java, mapOf()),
            Triple("ph://news/a3", News::class.java, mapOf("id" to "a3")),
            Triple("ph://home", Home::class.java, mapOf()),
            Triple("ph://offers", Offers::class.java, mapOf()),
            Triple("ph://gallery/g1", Gallery::class.java, mapOf("gallery_id" to "g1")),
            Triple("ph://photogallery", Section::class.java, mapOf("section" to "/fotogalerias")),
            Triple("ph://photogalleries", Section::class.java, mapOf("section" to "/fotogalerias")),
            Triple("ph://galleries/deportes", Section::class.java, mapOf("section" to "/fotogalerias", "subsection" to "/fotogalerias/deportes")),
            Triple("ph://author/ana-rivera", Author::class.java, mapOf("extra_id" to "ana-rivera")),
            Triple("ph://topics/huracanes", TagList::class.java, mapOf("extra_slug" to "huracanes")),
            Triple("ph://login", Home::class.java, mapOf("extra_user_screen" to "gigya-login-screen")),
            Triple("ph://profile", Home::class.java, mapOf("extra_user_screen" to "gigya-update-screen")),
            Triple("ph://livestream/501", Video::class.java, mapOf("id" to 501, "is_live" to true)),
            Triple("ph://video/1001", Video::class.java, mapOf("id" to 1001)),
            Triple("ph://videos", Section::class.java, mapOf("section" to "/videos")),
            Triple("ph://videos/deportes", Section::class.java, mapOf("section" to "/videos", "subsection" to "/videos/deportes")),
            Triple("ph://opinion/ana-rivera", Section::class.java, mapOf("section" to "/opinion", "subsection" to "/opinion/ana-rivera")),
            Triple("ph://horoscope", Section::class.java, mapOf("section" to "/horoscopo")),
            Triple("ph://weather/today", null, mapOf()),
            Triple("ph://author", null, mapOf()),
            Triple("ph://topic", null, mapOf()),
            Triple("ph://livestream", null, mapOf()),
        )
        // For each link, the package manager must resolve it to DeepLink, DeepLink must finish,
        // and the started intent must match the expected screen and extras exactly.
        for ((link, screen, extras) in cases) {
            // setPackage limits resolution to this app's activities.
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
            assertEquals(DeepLink::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
            val deepLink = Robolectric.buildActivity(DeepLink::class.java, view).setup().get()
            assertTrue(link, deepLink.isFinishing)
            val next = shadowOf(deepLink).nextStartedActivity
            // Links with an unknown host, or with no id or slug where one is needed, must start
            // nothing.
            if (screen == null) {
                assertNull(link, next)
                continue
            }
            assertEquals(link, screen.name, next.component!!.className)
            // The extras are turned into a key-to-value map, and a missing bundle compares as
            // empty, so the expected map must list every extra with its type. For example,
            // livestream/501 needs id as the Int 501 and is_live as true.
            assertEquals(link, extras, next.extras?.let { b -> b.keySet().associateWith { b.get(it) } } ?: mapOf<String, Any>())
        }
    }

    @Test
    fun siteLinksOpenTheirScreenElseTheBrowser() {
        // from the application context (the push "open URL" action): screens start in a new task
        val open = { url: String ->
            PrimeraHoraApp.openUrl(app, Uri.parse(url))
            shadowOf(app).nextStartedActivity
        }
        val article = open("/noticias/puerto-rico/notas/alerta-de-inundaciones-en-la-costa-norte/")
        assertEquals(News::class.java.name, article.component!!.className)
        // Masks the flags so only the new-task bit is compared, which that launch from the
        // application context needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, article.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // A path without an article slug, such as the editorial one, still opens News with the
        // path as KEY_URI.
        assertEquals("/opinion/editorial/", open("/opinion/editorial/").getStringExtra(News.KEY_URI))
        val video = open("/videos/noticias/brigadas-limpian-la-pr-2-1001/")
        assertEquals(Video::class.java.name, video.component!!.className)
        // The trailing 1001 of the video slug arrives as an Int id extra.
        assertEquals(1001, video.getIntExtra("id", 0))
        // A /tema/ path opens the tag list with the slug that follows it.
        val tag = open("/tema/huracanes/")
        assertEquals(TagList::class.java.name, tag.component!!.className)
        assertEquals("huracanes", tag.getStringExtra("extra_slug"))

        // a gallery path opens the gallery only with its id; without it, and on other hosts, the browser
        val gallery = "/noticias/puerto-rico/fotogalerias/asi-amanecio-la-costa/"
        // Passing the gallery id makes the same path open the gallery, with g3 as gallery_id.
        assertEquals("g3", ArticleHelper.intentFromUrl(app, gallery, "g3")!!.getStringExtra("gallery_id"))
        for (url in listOf(gallery, "https://emergencias.example/informe-5")) {
            // a custom tab cannot start from the application context, so the chooser does
            val chooser = open(url)
            // The chooser wraps a view intent, and its data is the unchanged URL.
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(url, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString)
        }
    }
}
