/*
 * Shows the articles of one author, whose id arrives as a String intent extra, in a
 * swipe-to-refresh list with an inline ad slot above it. Launch and relaunch both go through
 * onNewIntent, which places the ad, logs the analytics screen and starts refresh. refresh enqueues
 * an asynchronous request with the activity itself as the Retrofit callback. onResponse puts the
 * author's byline in the toolbar and fills the list with teasers that carry an author section.
 * onFailure, a response with no body and a missing id all show a toast and close the screen.
 */
package com.ixdavio.android.author

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.models.arc.AuthorModel
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.PaginatedArticlesWithAuthor
import com.ixdavio.android.services.PrimeraHora
import com.ixdavio.android.utils.Ad
import com.ixdavio.android.views.TitleToolbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Author : Main(), Callback<PaginatedArticlesWithAuthor> {

    companion object {
        /**
         * Intent extra key for the author id, read as a String; if it is absent the screen closes
         * at once.
         */
        const val EXTRA_ID = "extra_id"
        /**
         * Serves as the log tag, the analytics screen name and the origin that AuthorAdapter sets
         * on its article rows.
         */
        const val TAG = "Author"
    }

    lateinit var toolbar: TitleToolbar
    lateinit var recycler: RecyclerView
    lateinit var adContainer: View
    lateinit var swipeRefresh: SwipeRefreshLayout

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.activity_author)

        toolbar = findViewById(R.id.toolbar)
        recycler = findViewById(R.id.list)
        adContainer = findViewById(R.id.ad_inline_layout)
        swipeRefresh = findViewById(R.id.swipe_refresh)

        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(this)

        // Passing the launch intent to onNewIntent puts first launch and relaunch on one setup
        // path.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent rather than the one that first
        // started the activity.
        setIntent(intent)

        val id = intent.getStringExtra(EXTRA_ID)
        if (id == null) {
            Log.e(TAG, "No KEY_ID received, finishing.")
            onNoContent()
            return
        }

        Ad(adContainer)
            .setPageType("trunk")
            .load()

        AnalyticsWrapper(this).screen(TAG)

        refresh(id)
        // The lambda captures this id, and a later intent installs a new listener in its place, so
        // a swipe reloads the newest author.
        swipeRefresh.setOnRefreshListener { refresh(id) }
    }

    fun onNoContent() {
        Toast.makeText(this, R.string.opinion_error, Toast.LENGTH_SHORT).show()
        finish()
    }

    fun refresh(id: String) {
        // The spinner stays on until onResponse or onFailure turns it off.
        swipeRefresh.isRefreshing = true

        // Asks for the first page, starting at 0 with 30 results of subtype news; enqueue returns
        // at once and the result comes back through this activity's callbacks.
        PrimeraHora()
            .api(this)
            .author(
                PrimeraHora.confFromMap(
                    mapOf(
                        "author" to id,
                        "from" to "0",
                        "size" to "30",
                        "subtype" to "news"
                    )
                )
            )
            .enqueue(this)
    }

    override fun onFailure(call: Call<PaginatedArticlesWithAuthor>, t: Throwable) {
        t.printStackTrace()
        swipeRefresh.isRefreshing = false
        onNoContent()
    }

    // Attaches a section built from the author's profile to every teaser.
    fun teasersWithAuthor(
        teasers: List<TeaserModel>,
        author: AuthorModel
    ): List<TeaserModel> {
        val twitter = author.socialLinks?.firstOrNull { it.site == "twitter" }
        val customFields = author.avatar?.let { hashMapOf("condensedTeaser" to it) }
        // The path is "/autor/" plus the author id. The custom fields hold the avatar under
        // condensedTeaser, or are null when there is no avatar. The link is the URL of the first
        // social link whose site is twitter.
        val section = SectionModel(
            "/autor/${author.id}",
            author.byline,
            author.id,
            customFields,
            "",
            "",
            null,
            twitter?.url,
            author.longBiography
        )
        // Each teaser is copied field by field, except that the argument after primarySection is
        // the same author section for every teaser.
        return teasers.map { teaser ->
            TeaserModel(
                teaser.id,
                teaser.contentType,
                teaser.headline,
                teaser.subheadline,
                teaser.canonicalUrl,
                teaser.primarySection,
                section,
                teaser.displayDate,
                teaser.authors,
                teaser.responsiveImages,
                teaser.contentRestriction,
                teaser.embedCode
            )
        }
    }

    override fun onResponse(
        call: Call<PaginatedArticlesWithAuthor>,
        response: Response<PaginatedArticlesWithAuthor>
    ) {
        swipeRefresh.isRefreshing = false
        // A missing body ends the screen the same way a failure does; returning onNoContent()
        // type-checks because both sides are Unit.
        val data = response.body() ?: return onNoContent()

        toolbar.title.text = data.author.byline
        // A new adapter replaces the old one on each refresh.
        recycler.adapter = AuthorAdapter(teasersWithAuthor(data.articles, data.author))
    }
}
