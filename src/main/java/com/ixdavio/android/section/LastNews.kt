/*
 * Shows the latest news list, with refresh as the single entry point for first load,
 * pull-to-refresh and retry. Each refresh reports analytics and location, loads the inline ad,
 * shows the spinner and enqueues one latest-articles request with this activity as the Retrofit
 * callback. onResponse installs a new adapter when the page has articles. A null body or an empty
 * list goes through onFailure, which hides the spinner and shows an error dialog whose retry calls
 * refresh again.
 */
package com.ixdavio.android.section

import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.helpers.AltetraHelper
import com.ralsabex.nativecore.helpers.GalrerelHelper
import com.ralsabex.nativecore.models.arc.PbMeta
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.PaginatedArticles
import com.ixdavio.android.services.PrimeraHora
import com.ixdavio.android.utils.Ad
import com.ixdavio.android.utils.GADimensionHelper
import com.ixdavio.android.views.TitleToolbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LastNews : Main(), Callback<PaginatedArticles> {

    lateinit var recycler: RecyclerView
    lateinit var swipeRefresh : SwipeRefreshLayout
    lateinit var toolbar: TitleToolbar
    lateinit var analytics: AnalyticsWrapper

    override fun onCreate(saved : Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.activity_lastnews)
        swipeRefresh = findViewById(R.id.refresh)
        swipeRefresh.setOnRefreshListener { this.refresh() }
        toolbar = findViewById(R.id.toolbar)
        toolbar.title.text = getString(R.string.menu_item_last)
        recycler = findViewById(R.id.list)
        // Declares that changes to the adapter's contents won't change the list's own dimensions.
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(this)
        analytics = AnalyticsWrapper(this)

        refresh()
    }

    fun refresh() {
        // Dimensions, the screen hit, the saved location and the ad load are repeated on every
        // refresh, so each pull-to-refresh sends another screen hit.
        val dimensionHelper = GADimensionHelper(this, analytics)
        dimensionHelper.url = "https://www.daily-news.example/ultimas-noticias/"
        val metas = HashMap<String, PbMeta>()
        metas.put("section", PbMeta("ultimas-noticias"))
        dimensionHelper.metas = metas
        dimensionHelper.populate()
        this.analytics.screen(getString(R.string.menu_item_last))
        AltetraHelper.saveLocation(this, "https://www.daily-news.example/ultimas-noticias/")
        GalrerelHelper(this).url("/ultimas-noticias/")

        val adView = findViewById<LinearLayout>(R.id.ad_inline_layout)
        Ad(adView).setSection("ultimas-noticias").setReferred("internal").setPageType("trunk").load()

        // The spinner stays on until the request ends in onResponse with articles or in onFailure,
        // unless the activity is already finishing.
        swipeRefresh.isRefreshing = true

        // Restricts the feed to four content types and a size of 30, both passed to confFromMap as
        // strings.
        var conf = PrimeraHora.confFromMap(hashMapOf(
             "contentType" to "news,opinion,editorial,gallery",
             "size" to "30"
        ))

        val service = PrimeraHora()
        val call = service.api(this).latest(conf)
        // The request runs asynchronously, and its result arrives in onResponse or onFailure
        // below.
        call.enqueue(this)
    }

    override fun onFailure(call: Call<PaginatedArticles>, t: Throwable) {
        t.printStackTrace()
        // On a closing activity the spinner and dialog are skipped.
        if (isFinishing) {
            return
        }
        swipeRefresh.isRefreshing = false
        // The status code and URL are read from the PrimeraHora class to describe the failed
        // request, and the Runnable lets the dialog retry through refresh.
        showNetworkErrorDialog(PrimeraHora.lastStatusCode, PrimeraHora.lastRequestedUrl, Runnable { this.refresh() })
    }

    override fun onResponse(call: Call<PaginatedArticles>, resp: Response<PaginatedArticles>) {
        val page : PaginatedArticles? = resp.body()
        // A response can still count as a failure here. Retrofit gives a null body for non-2xx
        // responses, and a missing body or zero articles both become an onFailure with "No
        // content", so the user sees the same error dialog.
        if(page != null) {
            if (page.articles.size > 0) {
                swipeRefresh.isRefreshing = false
                // Each response builds a new adapter, replacing the list instead of appending to
                // it.
                recycler.adapter = LastNewsAdapter(page.articles)
            } else {
                onFailure(call, Exception("No content"))
            }
        } else {
            onFailure(call, Exception("No content"))
        }
    }

    companion object {
        const val TAG = "LastNews"
        const val KEY_ORIGIN = "origin"
    }

}
