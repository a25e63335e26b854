/*
 * Screen that shows the horoscope sign chosen by an int extra. Each intent, whether at creation or
 * later, reads the sign and fetches all horoscopes from the API behind a preloader. The results
 * are kept in a list, and the selected one is serialized to JSON and handed to a reused fragment.
 * The toolbar then switches to show text size and share. Without a valid extra the screen closes,
 * and on failure a retry dialog runs the fetch again.
 */
package com.ixdavio.android.horoscope

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.ralsabex.nativecore.Share
import com.google.gson.Gson
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.HoroscopeModel
import com.ixdavio.android.models.HoroscopeResponseModel
import com.ixdavio.android.services.PrimeraHoraArcio
import com.ixdavio.android.utils.Constants
import com.ixdavio.android.views.NewsToolbar
import com.ixdavio.android.views.Preloader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Horoscope : Main() {

	lateinit var toolbar: NewsToolbar
	val horoscopeFragment = HoroscopeFragment()
	val main = HoroscopeMainFragment()
	val horoscopes = ArrayList<HoroscopeModel>()
	/**
	 * Holds the sign id from the intent, with -1 meaning none. It is matched against
	 * HoroscopeModel.id and is not used as a list index.
	 */
	var selected = -1

	lateinit var preloader: Preloader

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_horoscope)
		initToolbar()
		preloader = Preloader(this)
		// Sends the launch intent through the same path as later intents.
		onNewIntent(intent)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		setIntent(intent)

		selected = intent.getIntExtra(EXTRA_SELECTED, -1)
		if (selected < 0) {
			Log.d(TAG, "No EXTRA_SELECTED, finishing")
			finish()
			return
		}
		getData()
	}

	fun initToolbar() {
		toolbar = findViewById(R.id.toolbar)
		val title = getString(R.string.horoscope_title)
		toolbar.setTitle(title)
		toolbar.textSize.visibility = View.GONE
		toolbar.commentsCallback = null
		toolbar.shareCallback = null
		toolbar.setBackgroundColor(resources.getColor(R.color.section_purple))
	}

	fun getData() {
		preloader.show()

		PrimeraHoraArcio().api(this).horoscope().enqueue(object : Callback<HoroscopeResponseModel> {
			override fun onFailure(call: Call<HoroscopeResponseModel>, t: Throwable) {
				t.printStackTrace()
				if (!isFinishing) {
					preloader.dismiss()
					// Retry runs the whole fetch again, and getData shows the preloader again.
					showNetworkErrorDialog(500, null, { getData() })
				}
			}

			override fun onResponse(call: Call<HoroscopeResponseModel>, response: Response<HoroscopeResponseModel>) {
				if (!isFinishing) {
					// A response with no body is treated as a failure, so it gets the same retry
					// dialog.
					response.body()?.let { model ->
						preloader.dismiss()
						horoscopes.clear()
						horoscopes.addAll(model.horoscope)
						horoscope(selected)
					} ?: onFailure(call, Exception("null response"))
				}
			}
		})
	}

	fun horoscope(id: Int) {
		val model: HoroscopeModel? = horoscopes.firstOrNull { it.id == id }
		if (model == null) {
			Log.e(TAG, "Invalid index requested, id=" + id)
			return
		}

		val bundle = Bundle()
		bundle.putString("item", Gson().toJson(model))
		horoscopeFragment.arguments = bundle

		supportFragmentManager
			.beginTransaction()
			.replace(R.id.container, horoscopeFragment, "horoscope")
			.commitAllowingStateLoss()

		// Override toolbar
		toolbar.setTitle("")
		toolbar.textSize.visibility = View.VISIBLE
		toolbar.shareCallback = Runnable {
			share()
		}
	}

	fun share() {
		horoscopeFragment.horoscope?.let {
			val url: String
			// Ids 1 to 12 map to urls[0] through urls[11], so id 3 uses urls[2]. Any other id gets
			// the general horoscope page.
			if (it.id in 1..12) {
				url = Constants.horoscope.urls[it.id - 1]
			} else {
				url = "https://www.diario-ejemplo.example/horoscopo"
			}

			preloader.show()
			val message = "Mira el horóscopo - vía Diario Ejemplo: " + url
			// The preloader stays up until Share reports that it is done.
			Share.with(this, url, message).share {
				preloader.dismiss()
			}
		}
	}

	companion object {
		const val TAG = "Horoscope"
		const val EXTRA_SELECTED = "extra_selected"
	}
}
