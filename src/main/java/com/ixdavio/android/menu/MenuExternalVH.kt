/*
 * Binds link and app rows on top of MenuLabelVH's label binding, adding an optional secondary
 * line. A tap opens the element, if it has a target, and then always runs the callback. click
 * launches an installed app, else the store listing, or opens the link through PrimeraHoraApp and
 * logs an analytics event.
 */
package com.ixdavio.android.menu

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

class MenuExternalVH( v: View ) : MenuLabelVH( v ) {

    fun bind( element: MenuElement, clickcallback: Runnable? ) {
        super.bind( element )
        // Both null and empty secondary text hide the view, so the row doesn't keep space for an
        // empty second line.
        if ( null == element.secondary || element.secondary.isEmpty() ) {
            secondary.visibility = View.GONE
        } else {
            secondary.text = element.secondary
            secondary.visibility = View.VISIBLE
        }
        itemView.setOnClickListener {
            // Without a link, nothing opens, unless it is an "app" element that has a package.
            // The callback still runs.
            if ( null != element.link || ( element.type == "app" && null != element.app_package ) ) {
                click( it.context, element )
            }
            clickcallback?.run()
        }
    }

    /**
     * Opens an "app" element that has a package; for any other element, it opens element.link.
     */
    fun click( context: Context, element: MenuElement ) {
        // Used only for elements that are not apps, where the guard in bind has already made sure
        // link is non-null.
        val fallback = Runnable {
            PrimeraHoraApp.openUrl( context, Uri.parse( element.link ) )
            AnalyticsWrapper( context ).event( "Main_Navigation", "Services" , element.link )
        }
        if ( element.type == "app" && null != element.app_package ) {
            val pm = context.packageManager
            // Null when the package isn't installed or has no launcher activity.
            var intent = pm.getLaunchIntentForPackage( element.app_package )
            if ( null == intent ) {
                intent = Intent( Intent.ACTION_VIEW ,
                        Uri.parse( "market://details?id=${ element.app_package }" ) )
                // If no activity can handle the market URI, the Play Store web page is opened
                // instead.
                if ( pm.queryIntentActivities( intent ,
                        PackageManager.MATCH_DEFAULT_ONLY ).size < 1) {
                    intent = Intent( Intent.ACTION_VIEW ,
                            Uri.parse( "https://play.google.com/store/apps/details?id=${ element.app_package }" ) )
                }
            }
            // The intent is the app's launch intent, the market listing or the web page, whichever
            // was chosen above.
            context.startActivity( intent )
        } else {
            fallback.run()
        }
    }

    init {
        // Replaces the typeface of the text field inherited from MenuLabelVH.
        super.text.typeface = Typefaces.get(v.context, "Rude-Book.otf")
    }

    /**
     * The secondary line lives in the view with id link.
     */
    val secondary: TextView = v.findViewById(R.id.link)
}
