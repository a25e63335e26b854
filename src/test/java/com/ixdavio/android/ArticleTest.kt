package com.ixdavio.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralsabex.nativecore.widgets.ResizableTextView
import com.ixdavio.android.activities.News
import com.ixdavio.android.news.HeaderBreakingVH
import com.ixdavio.android.news.HeaderFullwidthVH
import com.ixdavio.android.news.HeaderOpinionVH
import com.ixdavio.android.news.HeaderViewHolder
import com.ixdavio.android.views.ContentElementBackstory
import com.ixdavio.android.views.ContentElementText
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
import org.robolectric.shadows.ShadowToast

/** Job 3: the article screen (activities.News) opened from a ph://news/<id> link. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ArticleTest {
    /** What the reader sees scrolling the article from top to bottom (the dumps of each screenful). */
    private fun readAll(activity: Activity): String {
        // Collects a dump for every half-screen scroll, so a row that stays on screen across
        // scrolls appears more than once, which does not matter for the contains checks.
        val list = activity.findViewById<RecyclerView>(R.id.list)
        val out = StringBuilder()
        while (true) {
            out.append(StartApp.dump(list))
            val before = list.computeVerticalScrollOffset()
            list.scrollBy(0, list.height / 2)
            // Idling the main looper lets the list lay out and bind the newly exposed rows before
            // the next dump.
            shadowOf(Looper.getMainLooper()).idle()
            // An unchanged offset means the scroll hit the end of the list, so the collected text
            // is returned.
            if (list.computeVerticalScrollOffset() == before) return out.toString()
        }
    }

    /**
     * Depth-first search that checks the view itself before its children, in index order, and
     * returns the first match or null.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? = when {
        cls.isInstance(v) -> cls.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), cls) }
        else -> null
    }

    @Test
    fun articleShowsHeaderEveryBodyElementAndWhatFollows() {
        val news = StartApp.launch("ph://news/a1")
        assertTrue(news is News)
        StartApp.settle(1500)
        val seen = readAll(news)
        listOf(
            "#title \"El huracán se aleja y comienzan las labores de recuperación\"", "#author \"María López\"",
            "Esta nota se actualiza", // editor's note
            "Las brigadas comenzaron a despejar carreteras", "ContentElementHeader", "\"Servicios esenciales\"", // text, header
            "\"Un camión retira escombros en Bayamón.\"", "ContentElementQuote", "Nadie se queda atrás", // image, quote
            "\"Telecomunicaciones: 85 %\"", "\"Clientes sin luz\"", "\"12,400\"", "ContentElementDivider", // list, table
            "ContentElementHtml", "\"3 FOTOS\"", "ContentElementVideo", // html, gallery, video
            "ContentElementBackstory", "\"Contexto\"", "\"Fuentes\"", "\"Fuente: Manejo de Emergencias\"", // backstory, citations
            "\"Lo que debes saber\"", "#counter \"2\"", // link list
            "\"Corrección\"", "Una versión anterior indicaba 40 municipios", "\"Aclaración\"", // corrections
            "Chip \"Huracanes,\"", "Chip \"Gobierno\"", // tags
            "\"Recomendados para ti\"", "\"Te puede interesar\"", "Cinco rutas para recorrer la isla en bicicleta", // Altetra, Outbrain
        ).forEach { assertTrue(it, seen.contains(it)) }

        // related articles follow the first paragraph, in the order served (same section first)
        val related = seen.substringAfter("\"Noticias relacionadas\"").lines().filter { it.contains("#title") }.take(4)
        // Each title is the text between the first quote and the trailing quote of a #title line.
        // Only the first four #title lines after the related heading are compared, in order.
        assertEquals(listOf("Alerta de inundaciones en la costa norte", "Lo que nos enseñó la tormenta",
            "Reconstruir mejor, no igual", "Los Pelícanos ganan en entradas extra y empatan la serie"),
            related.map { it.substringAfter('"').removeSuffix("\"") })
        // Compares positions in the dump: the related block must come before the body's first
        // subheading.
        assertTrue(seen.indexOf("Noticias relacionadas") < seen.indexOf("Servicios esenciales"))
    }

    @Test
    fun headerKindFollowsContentType() {
        // the content type picks the header row: regular, full width, opinion (column byline), breaking
        val kinds = listOf("a1" to HeaderViewHolder::class.java, "a2" to HeaderFullwidthVH::class.java,
            "a3" to HeaderOpinionVH::class.java, "a4" to HeaderBreakingVH::class.java)
        // Each id launches a fresh screen, and position 0 must already be bound for the header
        // class to be read.
        for ((id, header) in kinds) {
            val list = StartApp.launch("ph://news/$id").findViewById<RecyclerView>(R.id.list)
            assertEquals(id, header, list.findViewHolderForAdapterPosition(0)!!.javaClass)
            val top = StartApp.dump(list)
            // Comparing booleans checks both cases: the column byline must appear for a3 and must
            // be absent for the other ids; the next line does the same for the breaking label and
            // a4.
            assertEquals(id, id == "a3", top.contains("#column \"Desde la orilla\""))
            assertEquals(id, id == "a4", top.contains("#label \"Última hora\""))
            if (id == "a4") assertTrue("a short article shows its related rows", top.contains("\"Noticias relacionadas\""))
        }
    }

    @Test
    fun textSizeMenuRescalesTheBody() {
        val news = StartApp.launch("ph://news/a2")
        // The first ResizableTextView found in the list is the view whose size the menu must
        // change.
        val body = find(news.findViewById(R.id.list), ResizableTextView::class.java)!!
        val normal = body.textSize

        val pick = { item: Int -> // a tap on the text size button, then on an entry of its menu
            news.findViewById<View>(R.id.text_size).performClick()
            val menu = find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, ListView::class.java)!!
            val at = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == item }
            menu.performItemClick(null, at, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The entry is found by item id in the latest popup's ListView, so menu order does not
        // matter. Biggest scales the text by 1.36: a 16 px body becomes about 21.8 px, within the
        // 0.5 px tolerance.
        pick(R.id.biggest)
        assertEquals(normal * 1.36f, body.textSize, 0.5f)
        // Returning to normal must restore the starting size, so the scale does not stack on top
        // of the previous choice.
        pick(R.id.normal)
        assertEquals(normal, body.textSize, 0.5f)

        // share and the comments entry of this toolbar: LoginCommentsShareTest
    }

    /**
     * Opens News by its id extra instead of a link, for tests that drive the lifecycle themselves.
     */
    private fun article(id: String) = Intent(RuntimeEnvironment.getApplication(), News::class.java).putExtra(News.KEY_ID, id)

    /**
     * Reads the title of the header row at position 0; the test fails if that row is not bound.
     */
    private fun header(news: Activity) =
        news.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString()

    /** The reader leaves before the article arrives: the screen stays and shows it on return. */
    @Test
    fun articleArrivingWhileStoppedShowsOnReturn() {
        StandInServer.start(8089)
        val controller = Robolectric.buildActivity(News::class.java, article("a2")).create().start().postCreate(null).resume()
        // The screen is stopped before the settle, so the article response arrives while the
        // screen is stopped.
        controller.pause().saveInstanceState(Bundle()).stop()
        StartApp.settle(1500)
        // The late response must not close the screen.
        assertFalse(controller.get().isFinishing)
        controller.restart().resume().visible()
        StartApp.settle(1500)
        assertEquals("Los Pelícanos ganan en entradas extra y empatan la serie", header(controller.get()))
    }

    /** A new intent for another article shows that article. */
    @Test
    fun newIntentLoadsItsArticle() {
        StandInServer.start(8089)
        // setup runs the whole lifecycle up to visible.
        val controller = Robolectric.buildActivity(News::class.java, article("a1")).setup()
        StartApp.settle(1500)
        assertEquals("El huracán se aleja y comienzan las labores de recuperación", header(controller.get()))
        // The new intent reaches a paused screen, and the header must change from a1's title to
        // a3's.
        controller.pause().newIntent(article("a3")).resume()
        StartApp.settle(1500)
        assertEquals("Lo que nos enseñó la tormenta", header(controller.get()))
    }

    @Test
    fun marksTakeTheirOwnClassAndABackstoryExcerptComesBack() {
        val news = StartApp.launch("ph://news/a1")
        // Built directly with the article's context, outside the list, so update can be fed
        // hand-made JSON.
        val text = ContentElementText(news)
        // Returns the colours of foreground spans that overlap the word's first occurrence; an
        // empty list means the word has no colour.
        val colours = { word: String ->
            val shown = text.textView.text as Spanned
            shown.getSpans(shown.indexOf(word), shown.indexOf(word) + word.length, ForegroundColorSpan::class.java).map { it.foregroundColor }
        }
        // The classes hl_red and hl_blue each map to their own colour resource.
        text.update(Gson().toJson(mapOf("type" to "text", "content" to "Una línea <mark class=\"hl_red\">roja</mark> y otra <mark class=\"hl_blue\">azul</mark>")))
        assertEquals(listOf(news.getColor(R.color.mark_red)), colours("roja"))
        assertEquals(listOf(news.getColor(R.color.mark_blue)), colours("azul"))
        // A mark without a class gets no colour span at all.
        text.update(Gson().toJson(mapOf("type" to "text", "content" to "Un <mark>resaltado</mark> sin clase")))
        assertEquals(emptyList<Int>(), colours("resaltado"))

        val backstory = ContentElementBackstory(news)
        val config = { excerpt: String -> Gson().toJson(mapOf("embed" to mapOf("config" to mapOf("title" to "Contexto", "excerpt" to excerpt)))) }
        // An empty excerpt hides the excerpt view, and the next update with text must show it
        // again.
        backstory.update(config(""))
        assertEquals(View.GONE, backstory.excerpt.visibility)
        backstory.update(config("Antes de que el huracán tocara tierra."))
        assertEquals(View.VISIBLE, backstory.excerpt.visibility)
    }

    @Test
    fun missingArticleToastsAndCloses() {
        // The id is unknown, so News closes and another activity is left in front.
        val front = StartApp.launch("ph://news/no-such-article")
        assertFalse(front is News)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.news_error), ShadowToast.getTextOfLatestToast())
    }
}
