/*
 * Supplies one SectionFragment per ViewPager2 page. The first page is an "all" tab for the section
 * itself, followed by each given subsection in order. createFragment passes the page's id and type
 * as arguments, and SectionFragment uses them to choose its data source.
 */
package com.ixdavio.android.section

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixdavio.android.models.Subsection

class SectionPagerAdapter(activity: FragmentActivity, section: String, subsections: List<Subsection>)
    : FragmentStateAdapter(activity) {
    val items = ArrayList<Subsection>()
    init {
        // The first tab's type follows the section path: "/fotogalerias" gives galleries,
        // "/videos" gives videos and any other path gives section; its title is the literal
        // "Todas".
        items.add(Subsection(
                when {
                    section == "/fotogalerias" -> "galleries"
                    section == "/videos" -> "videos"
                    else -> "section"
                },
                "Todas",
                section)
        )
        items.addAll(subsections)
    }

    override fun createFragment(position: Int): SectionFragment {
        val fragment = SectionFragment()
        val args = Bundle()
        args.putString(SectionFragment.ARG_SECTION, items[position].id)
        args.putString(SectionFragment.ARG_TYPE, items[position].type)
        fragment.arguments = args
        return fragment
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
