/*
 * Binds a navigation menu row: besides the label, it sets clicks to open either a logout
 * confirmation or an intent for the row's link, logs the selection, then sizes the row by sign-in
 * state. Height and arrow are applied inside the User.current callback, so they are set whenever
 * that callback delivers the account. Rows whose link is not login, logout or profile also get a
 * colored marker derived from the link's last path segment.
 */
package com.ixdavio.android.menu

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.User
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.NewsModel

class MenuInternalVH(v: View) : MenuLabelVH(v) {
    val arrow: View = v.findViewById(R.id.arrow)
    val color: View = v.findViewById(R.id.color)

    fun bind(element: MenuElement, clickcallback: Runnable?) {
        super.bind(element)

        // Rows without a link stay plain labels: no click listener is set and height and arrow are
        // left unchanged.
        if (element.link == null) return

        itemView.setOnClickListener { v ->
            if (element.link == "ph://logout") {
                logout(v.context)
            } else {
                openLink(v.context, element.link!!)
            }
            // Logged with the row text after either action, whether or not an activity was found
            // for the link.
            analytics(element.text)
            // The callback runs last, after navigation and analytics.
            clickcallback?.run()
        }

        User.Companion.current { account ->
            val logged = account != null

            val height = itemView.context.resources.getDimensionPixelSize(R.dimen.menu_item_height)

            // A height of 1 hides the entry: login only while signed out, logout/profile only while signed in
            when (element.link) {
                "ph://login" -> {
                    if (logged) {
                        itemView.layoutParams.height = 1
                    } else {
                        itemView.layoutParams.height = height
                    }
                    arrow.visibility = View.GONE
                }
                "ph://logout",
                "ph://profile" -> {
                    if (logged) {
                        itemView.layoutParams.height = height
                    } else {
                        itemView.layoutParams.height = 1
                    }
                    arrow.visibility = View.GONE
                }
                else -> {
                    itemView.layoutParams.height = height
                    arrow.visibility = View.VISIBLE
                    showColor(element.link!!)
                }
            }
        }
    }

    fun showColor(link: String) {
        val context = itemView.context
        val segments = Uri.parse(link).pathSegments

        @ColorInt val value =
            if (segments.size > 0)
                NewsModel(section_id = "/" + segments[segments.size - 1]).sectionColor(context)
            else
                0

        @ColorInt val def = ContextCompat.getColor(itemView.context, R.color.section_default)

        // A color equal to the section default becomes 0 (transparent), so only sections with
        // their own color show a marker; links with no path segments also give 0.
        color.setBackgroundColor(if (value != def) value else 0)
    }

    fun analytics(label: String) {
        AnalyticsWrapper(itemView.context).event(
            category = "Main_Navigation",
            action = "Selection",
            label = label
        )
    }

    fun openLink(context: Context, link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Starts the activity only when some activity resolves the intent, so links nothing can
        // handle are ignored instead of throwing.
        if (context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL).size > 0) {
            context.startActivity(intent)

            // The login-origin event is sent only after the login intent was actually started.
            if (link == "ph://login") {
                AnalyticsWrapper(context).event(
                    category = "Gigya_Auth",
                    action = "Origin",
                    label = "Menu"
                )
            }
        }
    }

    fun logout(context: Context) {
        // When no Main activity is found for the context, no dialog is shown and the user stays
        // signed in.
        val main = Main.fromContext(context)
        if (main != null) {
            AlertDialog.Builder(main)
                .setIcon(R.drawable.logo_error)
                .setTitle(R.string.menu_item_logout)
                .setMessage(R.string.logout_warning)
                .setPositiveButton(R.string.logout_yes) { _, _ ->
                    User(main).logout()
                }
                .setNegativeButton(R.string.logout_no, null)
                .show()
        }
    }

}
