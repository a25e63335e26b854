/*
 * Shows the articles for one tag, whose slug arrives as an intent extra. onCreate binds the views
 * and then goes through onNewIntent, so a first launch and a redelivered intent take the same
 * path. refresh reloads the ad and the Altetra location, sets the spinner and requests the tag
 * feed from PrimeraHora with this activity as the callback. A non-empty response sets the toolbar
 * title, a new adapter and stops the spinner. A missing body, an empty list or a network failure
 * shows a toast and closes the screen.
 */
package com.ixdavio.android.tag

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.helpers.AltetraHelper
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.TagsResponseModel
import com.ixdavio.android.services.PrimeraHora
import com.ixdavio.android.utils.Ad
import com.ixdavio.android.views.TitleToolbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing Callback lets refresh pass this activity straight to enqueue.
 */
class TagList : Main(), Callback<TagsResponseModel> {
    /**
     * View references
     */
    lateinit var list           : RecyclerView
    lateinit var refreshLayout  : SwipeRefreshLayout
    lateinit var adLayout       : View
    lateinit var toolbar        : TitleToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_list)

        list = findViewById<RecyclerView>(R.id.list)
        list.setHasFixedSize(true)
        list.layoutManager  = LinearLayoutManager(this)

        refreshLayout       = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        adLayout            = findViewById(R.id.ad_inline_layout)
        toolbar             = findViewById<TitleToolbar>(R.id.toolbar)

        // Running the first load through onNewIntent means the slug check and refresh logic exist
        // only once.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, a later getIntent() would still return the intent that first started the
        // activity.
        setIntent(intent)

        val tagSlug = intent.getStringExtra(
            EXTRA_TAG_SLUG
        )
        // A missing slug leaves nothing to request, so the activity closes instead of showing an
        // empty list.
        if (tagSlug == null) {
            Log.e(TAG, "No EXTRA_TAG_SLUG, finishing.")
            finish()
            return
        }

        // The listener is replaced on every new intent, so a pull-to-refresh uses the latest slug.
        refreshLayout.setOnRefreshListener {
            refresh(tagSlug)
        }

        refresh(tagSlug)
    }

    fun refresh(tagSlug: String) {
        AltetraHelper.saveLocationSilently(
            this,
            "https://www.newsportal.example/tema/${tagSlug}/"
        )

        // The ad and the Altetra location are reloaded on every refresh, not only on the first
        // load.
        Ad(adLayout)
            .setSection("topicos")
            .setSubsection(tagSlug)
            .setPageType("trunk")
            .load()

        // The spinner is cleared only on a successful response; every failure path finishes the
        // activity instead.
        refreshLayout.isRefreshing = true
        val conf = PrimeraHora.confFromMap(
            hashMapOf(
                "tag" to tagSlug
            )
        )
        // A new OkHttp client and Retrofit instance are built on each refresh, all sharing the one
        // disk cache.
        PrimeraHora()
            .api(this)
            .tags(conf)
            .enqueue(this)
    }

    override fun onFailure(call: Call<TagsResponseModel>, t: Throwable) {
        Toast.makeText(this,
            R.string.tags_error_content,
            Toast.LENGTH_LONG)

            .show()
        // Any failure, including one after a pull-to-refresh, closes the screen instead of keeping
        // the list already shown.
        finish()
    }

    override fun onResponse(call: Call<TagsResponseModel>, resp: Response<TagsResponseModel>) {
        // The response can arrive after the activity began finishing, and then the views are not
        // updated.
        if (isFinishing) {
            return
        }

        val model = resp.body()
        if (model == null) {
            onFailure(call, Exception("No content"))
            return
        }

        // An empty article list is treated like a failed request, so the user never sees an empty
        // screen.
        if (model.articles.size <= 0) {
            onFailure(call, Exception("No content"))
            return
        }

        AnalyticsWrapper(this).screen(model.tag.text)

        toolbar.title.text = model.tag.text
        // A new adapter replaces the old one on each refresh, rather than updating the existing
        // list.
        list.adapter = TagListAdapter(model.articles)
        refreshLayout.isRefreshing = false
    }

    companion object {
        const val TAG = "TagList"
        const val EXTRA_TAG_SLUG = "extra_slug"
    }
}
