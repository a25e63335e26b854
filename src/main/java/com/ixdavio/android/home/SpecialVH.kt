/*
 * Shows a special alert's title in a list row. When the alert has a URL, tapping the row opens it
 * through the app's URL handler.
 */
package com.ixdavio.android.home

import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

class SpecialVH(v: View) : RecyclerView.ViewHolder(v) {
	val title: TextView
	val label: TextView

	init {
		title = v.findViewById(R.id.title)
		title.typeface = Typefaces.get(title.context, "RudeSlab-Medium.otf")
		label = v.findViewById(R.id.label)
		label.typeface = Typefaces.get(title.context, "Rude-Medium.otf")
	}

	fun bind(alert: SpecialAlertModel) {
		title.text = alert.title
		val url = alert.url
		if (url != null) {
			itemView.setOnClickListener { v -> PrimeraHoraApp.openUrl(v.context, Uri.parse(url)) }
		} else {
			// Clearing the listener stops a recycled row from opening a previous alert's URL.
			itemView.setOnClickListener(null)
		}
	}
}
