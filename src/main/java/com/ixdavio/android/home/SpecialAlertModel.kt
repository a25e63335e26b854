package com.ixdavio.android.home

import android.content.Context

import com.ixdavio.android.PrimeraHoraApp

import org.json.JSONObject

class SpecialAlertModel(val title: String, val message: String, val url: String?) {

	override fun toString(): String {
		return title + " " + message + " " + url
	}

	interface OnFetchCallback {
		fun onFetch(specialAlert: SpecialAlertModel?)
	}

	companion object {
		@JvmStatic
		fun fetch(context: Context, callback: OnFetchCallback) {
			PrimeraHoraApp.getRemoteVar("special_alert") { update ->
				try {
					val root = JSONObject(update)
					val alert = root.getJSONObject("special_alert")
					// "title" is required: if it is missing, the call throws and null is reported.
					// A missing "message" becomes ""; a missing or empty "url" becomes null (no link).
					callback.onFetch(SpecialAlertModel(
						title = alert.getString("title"),
						message = alert.optString("message", ""),
						url = alert.optString("url", "").ifEmpty { null }
					))
				} catch (e: Exception) {
					// Any parse failure, including a missing "special_alert" object, reports null,
					// so the callback fires on every outcome.
					e.printStackTrace()
					callback.onFetch(null)
				}
			}
		}
	}
}
