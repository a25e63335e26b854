/*
 * Hosts the preferences screen. onCreate sets the toolbar title, reports the screen with its
 * analytics metadata, and places PreferencesFragment in the container without a back-stack entry.
 * Sub-screens opened through go are pushed onto the back stack and retitle the toolbar, and
 * onBackPressed restores the main title once the stack is empty again. toolbar and analytics are
 * lateinit, so go, info and other must only run after onCreate.
 */
package com.ixdavio.android.preferences

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.models.arc.PbMeta
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.fragments.AboutOtherFragment
import com.ixdavio.android.fragments.AboutWebViewFragment
import com.ixdavio.android.utils.GADimensionHelper
import com.ixdavio.android.views.TitleToolbar

class Preferences : Main() {
    @Suppress("MemberVisibilityCanBePrivate")
    lateinit var toolbar: TitleToolbar
    lateinit var analytics: AnalyticsWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prefs)
        val title = getString(R.string.prefs_title)
        toolbar = findViewById(R.id.toolbar)
        toolbar.title.text = title
        analytics = AnalyticsWrapper(this)
        val gad = GADimensionHelper(this, analytics)
        gad.metas = hashMapOf("contentTitle" to PbMeta(title), "contentType" to PbMeta("preferences"), "section" to PbMeta("preferences"))
        gad.populate()
        analytics.screen(title)
        // Not added to the back stack, so Back from this root screen leaves the activity.
        supportFragmentManager.beginTransaction().replace(R.id.container, PreferencesFragment()).commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super pops one entry first, so this count is taken after the pop; leaving the first
        // sub-screen brings it to zero.
        if (supportFragmentManager.backStackEntryCount == 0) {
            toolbar.title.setText(R.string.prefs_title)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun go(target: Fragment, title: Int) {
        toolbar.title.setText(title)
        // The four animations apply in order to enter, exit, and the reverse pair used when Back
        // pops the entry.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_right_in, R.anim.slide_right_out,
                        R.anim.slide_left_in, R.anim.slide_left_out
                )
                .replace(R.id.container, target)
                .addToBackStack(null)
                .commit()
    }

    fun info() {
        analytics.screen("App_Info")
        go(AboutWebViewFragment(), R.string.prefs_about_info_title)
    }

    fun other() {
        analytics.screen("Other_Apps")
        go(AboutOtherFragment(), R.string.prefs_gfr_other)
    }
}
