/*
 * Shows one photo gallery: the id passed in the intent is used to fetch the gallery model through
 * a Retrofit call, and on success the model is stored and handed to a new GalleryFragment that
 * fills the main container. The toolbar's share and comments callbacks are wired only after the
 * model arrives, because ui, share and showComments all read the lateinit gallery field. Comments
 * open as a second fragment on the back stack, and the showingComments flag lets back navigation
 * clear the toolbar title again.
 */
package com.ixdavio.android.gallery

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.Share
import com.ralsabex.nativecore.helpers.AltetraHelper
import com.ralsabex.nativecore.helpers.GalrerelHelper
import com.ralsabex.nativecore.helpers.OpenwebHelper
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.PhotogalleryDetailModel
import com.ixdavio.android.services.PrimeraHora
import com.ixdavio.android.utils.GADimensionHelper
import com.ixdavio.android.views.NewsToolbar
import com.ixdavio.android.views.Preloader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Gallery : Main() {
    lateinit var toolbar: NewsToolbar
    lateinit var preloader: Preloader
    lateinit var analytics: AnalyticsWrapper
    lateinit var gallery: PhotogalleryDetailModel
    lateinit var fragment: GalleryFragment
    /**
     * Set when the comments callback runs and cleared by onBackPressed, even if no comments
     * fragment was actually added.
     */
    var showingComments = false

    companion object {
        const val EXTRA_ID = "gallery_id"
    }

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.gallery)
        toolbar = findViewById(R.id.toolbar)
        toolbar.textSize.visibility = View.GONE
        preloader = Preloader(this)
        analytics = AnalyticsWrapper(this)
        refresh()
    }

    /**
     * When the intent carries no id, nothing is requested and the preloader is never shown. A
     * failed call, or a response with no body (Retrofit gives null for unsuccessful status codes),
     * dismisses the preloader and offers a retry that calls refresh again. Results arriving while
     * the activity is finishing are ignored.
     */
    fun refresh() {
        val callback = object: Callback<PhotogalleryDetailModel> {
            override fun onFailure(call: Call<PhotogalleryDetailModel>, t: Throwable) {
                t.printStackTrace()
                if (!isFinishing) {
                    preloader.dismiss()
                    showNetworkErrorDialog(500, null, Runnable { refresh() })
                }
            }

            override fun onResponse(call: Call<PhotogalleryDetailModel>, response: Response<PhotogalleryDetailModel>) {
                if (!isFinishing) {
                    val model = response.body()
                    if (model != null) {
                        gallery = model
                        ui()
                        preloader.dismiss()
                    } else {
                        onFailure(call, Exception("null response"))
                    }
                }
            }
        }
        val id = intent.getStringExtra(EXTRA_ID)
        if (id != null) {
            val conf = PrimeraHora.confFromMap(hashMapOf("id" to id))
            preloader.show()
            PrimeraHora().api(this).gallery(conf).enqueue(callback)
        }
    }

    /**
     * Must run only after gallery is assigned. The fragment receives the model before showGallery
     * commits it, so its onActivityCreated can build the list.
     */
    fun ui() {
        fragment = GalleryFragment()
        fragment.gallery = gallery
        toolbar.setBackgroundColor(gallery.sectionColor(this))
        toolbar.commentsCallback = Runnable { showComments() }
        toolbar.shareCallback = Runnable { share() }

        AltetraHelper.saveLocation(this, gallery.url)
        // If the URL has no path, Galrerel is skipped.
        Uri.parse(gallery.url)?.path?.let { GalrerelHelper(this).url(it) }

        showGallery()
    }

    fun share() {
        preloader.show()
        val message = "${gallery.title} ${gallery.url} via Primera Hora"
        Share.with(this, gallery.url, message)?.share {
            preloader.dismiss()
        }
    }

    /**
     * The pop animations play when the comments fragment is popped and this one returns. Any
     * exception while committing or recording analytics closes the activity.
     */
    fun showGallery() {
        try {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(0, 0, R.anim.slide_left_in, R.anim.slide_left_out)
                .replace(R.id.main, fragment)
                .commit()
            val helper = GADimensionHelper(this, analytics)
            helper.article = gallery.toArticle()
            helper.url = gallery.url
            helper.populate()

            analytics.screen(gallery.title)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * Does nothing when categoria_id is empty. For a gallery with id 42 the thread id is
     * "gallery-42", used both to load the comments fragment and to count messages for the
     * view_comments event.
     */
    fun showComments() {
        if (gallery.categoria_id.length < 1) {
            return
        }
        val helper = OpenwebHelper()
        val id = "gallery-${gallery.id}"

        toolbar.setTitle(gallery.title.trim())

        preloader.show()
        helper.comments(id) {
            showingComments = true
            if (it != null) {
                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .replace(R.id.main, it)
                    .addToBackStack("comments")
                    .commit()
            }
            helper.messageCount(this, id) {
                analytics.eventMultiple("view_comments", mapOf("comment_count" to it.toString()))
            }
            preloader.hide()
        }
    }

    /**
     * super runs first, so the comments fragment is popped from the back stack before the title
     * set in showComments is cleared.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (showingComments) {
            showingComments = false
            toolbar.setTitle("")
        }
    }
}
