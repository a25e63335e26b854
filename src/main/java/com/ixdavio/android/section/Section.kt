/*
 * Activity that shows one section as a swipeable pager, with page 0 for the section itself and
 * page n for its (n-1)th configured subsection. Both onCreate and later intents go through
 * onNewIntent, which reads the section path and hands refresh to the app configuration fetch.
 * refresh sets the title, the toolbar colours, the adapter and tabs, registers the page-change
 * callbacks that recolour and report analytics, and jumps to a requested subsection. Each refresh
 * unregisters the callbacks saved in the fields before registering new ones.
 */
package com.ixdavio.android.section

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.helpers.AltetraHelper
import com.ralsabex.nativecore.helpers.GalrerelHelper
import com.ralsabex.nativecore.models.arc.PbMeta
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.PHSectionModel
import com.ixdavio.android.models.Subsection
import com.ixdavio.android.utils.GADimensionHelper
import com.ixdavio.android.utils.General
import com.ixdavio.android.views.TitleToolbar

class Section : Main() {
    companion object {
        const val TAG = "Section"

        const val KEY_SECTION = "section"
        const val KEY_SUBSECTION = "subsection"
        const val KEY_ORIGIN = "origin"
    }

    lateinit var toolbar: TitleToolbar
    lateinit var tabs: TabLayout
    lateinit var pager: ViewPager2

    lateinit var analytics: AnalyticsWrapper

    // The page-change callbacks of the current section, unregistered when another section replaces it.
    var colourCallback: ViewPager2.OnPageChangeCallback? = null
    var trackCallback: ViewPager2.OnPageChangeCallback? = null

    override fun onCreate(_savedInstance: Bundle?) {
        super.onCreate(_savedInstance)
        setContentView(R.layout.activity_section)

        toolbar = findViewById(R.id.toolbar)
        tabs = findViewById(R.id.tabs)
        pager = findViewById(R.id.pager)
        analytics = AnalyticsWrapper(this)

        // The launch intent goes through the same path as later re-deliveries, so first open and
        // reuse behave alike.
        onNewIntent(intent)
    }

    override fun onNewIntent(_intent: Intent) {
        super.onNewIntent(_intent)

        // refresh later reads KEY_SUBSECTION from intent, so it must point at the newest intent,
        // not the launch one.
        intent = _intent
        val section = _intent.getStringExtra(KEY_SECTION)

        if (section != null) {
            Log.d(TAG, "KEY_SECTION: $section")
            // refresh reads the subsection table through PrimeraHoraApp.getConf(), so it is passed
            // to fetchConf as the callback instead of being called here.
            PrimeraHoraApp.fetchConf(this, Runnable { refresh(section) })
        } else {
            Log.e(TAG, "No KEY_SECTION received, finishing.")
            finish()
        }
    }

    /**
     * A section with no configured entry yields an empty list, which makes refresh hide the tabs
     * and track the root page once.
     */
    fun subsectionsOf(section: String): List<Subsection> {
        return PrimeraHoraApp.getConf().subsections[section] ?: listOf()
    }

    fun altetraLocation(section: String): String {
        return "https://www.newsportal.example" + section
    }

    /**
     * Galleries and videos share dark grey; every other path, including subsection paths, takes
     * its colour from PHSectionModel.
     */
    fun rootSectionColor(section: String): Int {
        return when (section) {
            "/fotogalerias" -> ContextCompat.getColor(this, R.color.dark_grey)
            "/videos" -> ContextCompat.getColor(this, R.color.dark_grey)
            "/horoscopo" -> ContextCompat.getColor(this, R.color.section_purple)
            else -> PHSectionModel(section).color(this)
        }
    }

    fun toolbarBg(section: String, subsections: List<Subsection>) {
        val update = { color: Int ->
            toolbar.setBackgroundColor(color)
            tabs.setBackgroundColor(color)
        }

        update(rootSectionColor(section))

        // Without this, the previous section's listener would keep firing with its old subsections
        // list and could index past the new one.
        colourCallback?.let { pager.unregisterOnPageChangeCallback(it) }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Position 3, for example, colours by subsections[2].
                val c = if (position == 0) {
                    rootSectionColor(section)
                } else {
                    val sub = subsections[position - 1]
                    val sectionSub = sub.id
                    PHSectionModel(sectionSub).color(this@Section)
                }

                update(c)
            }
        }.also { colourCallback = it })
    }

    fun refresh(section: String) {
        val sectionText = General.getSectionLabelFromApiName(this, section)
        toolbar.title.text = sectionText

        val subsections = subsectionsOf(section)
        toolbarBg(section, subsections)
        Log.d(TAG, subsections.toString())

        // This model stands for page 0; its type chooses the uri suffix, and "/videos" and
        // "/fotogalerias" map to themselves without one.
        val sectionModel: Subsection = when (section) {
            "/fotogalerias" -> Subsection("galleries", sectionText!!, section)
            "/videos" -> Subsection("videos", sectionText!!, section)
            else -> Subsection("section", sectionText!!, section)
        }

        // A new tracking callback is registered only when there are tabs; otherwise the root page
        // is tracked once below.
        trackCallback?.let { pager.unregisterOnPageChangeCallback(it) }
        val adapter = SectionPagerAdapter(this, section, subsections)
        pager.adapter = adapter

        if (subsections.isNotEmpty()) {
            tabs.visibility = View.VISIBLE
            TabLayoutMediator(tabs, pager) { tab, position ->
                tab.text = adapter.items[position].name
            }.attach()
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position > 0) {
                        trackUrl(subsections[position - 1])
                    } else {
                        trackUrl(sectionModel)
                    }
                }
            }.also { trackCallback = it })
        } else {
            trackUrl(sectionModel)
            tabs.visibility = View.GONE
        }

        val subsection = intent.getStringExtra(KEY_SUBSECTION)
        if (subsection != null) {
            Log.d(TAG, "KEY_SUBSECTION: $subsection")

            // Video subsections match on the last segment only, so "noticias/deportes" finds a
            // videos entry "/deportes"; other types need the full id.
            val index = subsections.indexOfFirst {
                if (it.type == "videos") it.id == "/" + subsection.split("/").last() else it.id == subsection
            }

            if (index > -1) {
                // The offset skips the root page at 0; with no match the pager keeps its current
                // page.
                pager.currentItem = index + 1
            }
        }
    }

    fun trackUrl(sub: Subsection) {
        // For example, a "section" subsection "/opinion" is reported as "opinion" and an unlisted
        // one as "news".
        val contentType = when (sub.type) {
            "galleries" -> "gallery"
            "videos" -> "video"
            else -> {
                when (sub.id) {
                    "/horoscopo" -> "horoscope"
                    "/opinion" -> "opinion"
                    else -> "news"
                }
            }
        }

        val metas = hashMapOf<String, PbMeta>(
            "contentTitle" to PbMeta(sub.name),
            "contentType" to PbMeta(contentType)
        )
        // A nested id such as "/deportes/futbol" reports section "/deportes" and subsection
        // "/deportes/futbol"; a root id reports only its section.
        if (sub.isRoot()) {
            metas["section"] = PbMeta(sub.id)
        } else {
            metas["section"] = PbMeta(sub.parentId())
            metas["subsection"] = PbMeta(sub.id)
        }

        // url and metas are set before populate so the dimensions are built from this subsection.
        val helper = GADimensionHelper(this, analytics)
        helper.url = sub.url()
        helper.metas = metas
        helper.populate()
        analytics.screen(sub.name)

        // uri carries the type suffix, so videos and galleries listings are reported under their
        // listing path rather than the bare id.
        val uri = sub.uri()
        GalrerelHelper(this).url(uri)
        // Altetra receives the full site URL of the listing path, e.g. "/deportes/videos" for a
        // videos subsection "/deportes".
        AltetraHelper.saveLocation(this, altetraLocation(uri))
    }
}
