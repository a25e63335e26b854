package com.ixdavio.android

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ixdavio.android.activities.Home
import com.ixdavio.android.opinion.OpinionAdapter
import com.ixdavio.android.opinion.OpinionItemVH
import com.ixdavio.android.opinion.OpinionSectionAdapter
import com.ixdavio.android.section.LastNews
import com.ixdavio.android.section.Section
import com.ixdavio.standin.StandInServer
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ralsabex.nativecore.models.arc.TeaserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 4: a section with its subsection tabs, the latest news, a tag's articles and an author's page. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SectionTest {
    private fun text(a: Activity) = StartApp.dump(a.window.decorView)

    /** The pager's current page. */
    private fun page(s: Section): View = (s.pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(s.pager.currentItem)!!.itemView
    private fun list(s: Section) = page(s).findViewById<RecyclerView>(R.id.list)

    /** Taps a tab (the pager scrolls to its page) and returns that page once it has loaded. */
    private fun tab(s: Section, i: Int): String {
        s.tabs.getTabAt(i)!!.select()
        StartApp.settle(1500)
        assertEquals(i, s.pager.currentItem)
        return StartApp.dump(page(s))
    }

    /** The sports link shows the section's tabs and its served articles; each tab shows its own page kind. */
    @Test
    fun sectionTabsFromLink() {
        val s = StartApp.launch("ph://news/deportes") as Section
        val all = text(s)
        assertTrue(all.contains("#title \"Deportes\""))
        listOf("Todas", "Béisbol", "Baloncesto", "Boxeo", "Videos", "Fotos").forEach { assertTrue(it, all.contains("\"$it\"")) }
        assertTrue(all.contains("Los Pelícanos ganan en entradas extra y empatan la serie"))
        assertTrue(all.contains("La selección de baloncesto anuncia su lista para el preolímpico"))
        assertFalse(all.contains("El huracán se aleja"))

        val beisbol = tab(s, 1)
        assertTrue(beisbol.contains("Los Pelícanos ganan en entradas extra y empatan la serie"))
        assertFalse(beisbol.contains("La selección de baloncesto"))
        assertTrue(tab(s, 4).contains("La selección presenta su lista para el preolímpico")) // video of the deportes category
        assertTrue(tab(s, 5).contains("Las mejores jugadas de la serie")) // gallery of /deportes
    }

    /** A link with a subsection opens on that tab: an unserved one shows the empty state, opinion columns and
     *  video categories their own lists (a video subsection is matched by its category). */
    @Test
    fun subsectionLinksOpenTheirTab() {
        val boxeo = StartApp.launch("ph://news/deportes/boxeo") as Section
        assertEquals(3, boxeo.pager.currentItem)
        assertTrue(StartApp.dump(page(boxeo)).contains("#empty \"${boxeo.getString(R.string.section_error)}\""))

        val editorial = StartApp.launch("ph://opinion/editorial") as Section
        assertEquals(1, editorial.pager.currentItem)
        val column = StartApp.dump(page(editorial))
        assertTrue(column.contains("#description \"Editoriales de la redacción."))
        assertTrue(column.contains("Reconstruir mejor, no igual"))
        assertFalse(column.contains("Lo que nos enseñó la tormenta"))
        assertTrue(list(editorial).adapter is OpinionSectionAdapter)
        val opinion = tab(editorial, 0)
        assertTrue(opinion.contains("#column \"Desde la orilla\""))
        assertTrue(opinion.contains("Lo que nos enseñó la tormenta"))
        assertTrue(list(editorial).adapter is OpinionAdapter)

        val videos = StartApp.launch("ph://videos/deportes") as Section
        assertEquals(2, videos.pager.currentItem)
        val sports = StartApp.dump(page(videos))
        assertTrue(sports.contains("La selección presenta su lista para el preolímpico"))
        assertFalse(sports.contains("Brigadas limpian la PR-2"))
    }

    /** A new intent for a section with more tabs: its later pages colour and report as theirs, once each. */
    @Test
    fun newIntentForAnotherSection() {
        StandInServer.start(8089)
        val section = { id: String -> Intent(RuntimeEnvironment.getApplication(), Section::class.java).putExtra(Section.KEY_SECTION, id) }
        val controller = Robolectric.buildActivity(Section::class.java, section("/opinion")).setup()
        StartApp.settle(1500)
        controller.newIntent(section("/deportes"))
        StartApp.settle(1500)
        val s = controller.get()
        val before = AnalyticsWrapper.screenTrail.size
        tab(s, 5)
        assertEquals(listOf("Fotos"), AnalyticsWrapper.screenTrail.drop(before).map { it["screen_name"] })
    }

    /** An opinion row's holder bound again to an article with no column: no column label, the picture opens no author. */
    @Test
    fun opinionRowReboundWithoutColumn() {
        val app = RuntimeEnvironment.getApplication()
        val holder = OpinionItemVH(LayoutInflater.from(app).inflate(R.layout.item_opinion, FrameLayout(app), false))
        holder.bind(TeaserModel("o1", "opinion", "Con columna", "Uno", "/o1",
            subsection = SectionModel(id = "/opinion/ana-rivera", name = "Ana Rivera", columnName = "Desde la orilla")))
        holder.bind(TeaserModel("o2", "opinion", "Sin columna", "Dos", "/o2"))
        assertEquals(View.GONE, holder.column.visibility)
        assertFalse(holder.pic.hasOnClickListeners())
    }

    /** The latest news, a tag and an author each list the served articles that are theirs. */
    @Test
    fun lastNewsTagAndAuthor() {
        val last = StartApp.launch("ph://news/ultimas")
        assertTrue(last is LastNews)
        val latest = text(last)
        assertTrue(latest.contains("#title \"Lo último\""))
        assertTrue(latest.indexOf("Alerta de inundaciones") in 0 until latest.indexOf("El huracán se aleja"))

        val tag = text(StartApp.launch("ph://topic/huracanes"))
        assertTrue(tag.contains("#title \"Huracanes\""))
        assertTrue(tag.contains("Alerta de inundaciones en la costa norte"))
        assertTrue(tag.contains("El huracán se aleja y comienzan las labores de recuperación"))
        assertFalse(tag.contains("Los Pelícanos"))

        val author = text(StartApp.launch("ph://author/ana-rivera"))
        assertTrue(author.contains("#title \"Ana Rivera\""))
        assertTrue(author.contains("#description \"Ana Rivera es columnista y escritora."))
        assertTrue(author.contains("Lo que nos enseñó la tormenta"))
        assertTrue(author.contains("La serie más vista del año vuelve con una segunda temporada"))
        assertFalse(author.contains("El huracán se aleja"))
    }

    /** An unknown tag or author shows its error and closes, leaving the home screen. */
    @Test
    fun unknownTagOrAuthor() {
        val tag = StartApp.launch("ph://topic/no-existe")
        assertEquals(tag.getString(R.string.tags_error_content), ShadowToast.getTextOfLatestToast())
        assertTrue(tag is Home)

        val author = StartApp.launch("ph://author/nadie")
        assertEquals(author.getString(R.string.opinion_error), ShadowToast.getTextOfLatestToast())
        assertTrue(author is Home)
    }
}
