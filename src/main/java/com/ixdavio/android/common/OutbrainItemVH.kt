/*
 * Binds one Outbrain recommendation into a list row and routes taps on it. bind fills the title,
 * derives a section label from the source name, and loads the thumbnail and, for paid items, a
 * disclosure icon. It also stores the recommendation in the row's tag so the click listener can
 * read it back. A tap resolves the item's URL, following one redirect through an off-screen
 * WebView when the URL is off the site's domain. loadObUrl then opens a video screen, hands the
 * URL to discoverUrl for an API lookup, or falls back to opening it externally.
 */
package com.ixdavio.android.common

import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.Typefaces
import com.outbrain.OBSDK.Entities.OBRecommendation
import com.outbrain.OBSDK.Outbrain
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.activities.News
import com.ixdavio.android.activities.Video
import com.ixdavio.android.gallery.Gallery
import com.ixdavio.android.models.ContentDiscoverModel
import com.ixdavio.android.services.PrimeraHora
import com.ixdavio.android.utils.SizeHelper
import com.ixdavio.android.views.Preloader

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OutbrainItemVH(v: View) : RecyclerView.ViewHolder(v) {

  val pic: SimpleDraweeView = v.findViewById(R.id.pic)
  val title: TextView = v.findViewById(R.id.title)
  val section: TextView = v.findViewById(R.id.section)
  val disclosureIcon: SimpleDraweeView = v.findViewById(R.id.ad_choices_icon)

  init {
    title.typeface = Typefaces.get(v.context, "RudeSlab-Book.otf")
    section.typeface = Typefaces.get(v.context, "Rude-Book.otf")
    // Focus point (0.5, 0) keeps the top-center of the image in view when it is cropped.
    pic.hierarchy.actualImageFocusPoint = PointF(0.5f, 0.0f)
    SizeHelper(pic).resize_square()
  }

  fun bind(item: OBRecommendation, newsUrl: String) {
    title.text = item.content
    section.visibility = View.VISIBLE

    // Only sources starting with the site's name get a parsed label: "Primera Hora - Deportes"
    // lowercases, splits to " - deportes", loses the dash, trims to "deportes" and shows as
    // "Deportes". Any other source, or one with nothing left after the name, throws and falls to
    // the catch, which shows the raw source name.
    try {
      val sourceName = item.sourceName.lowercase(Locale.ROOT)
      if (!sourceName.startsWith("primera hora")) {
        throw Exception("not ph source")
      }
      val sectionText = sourceName.split("primera hora")
        .get(1)
        .replace(Regex("[^\\p{L} ]"), "")
        .trim()

      if (sectionText.isEmpty()) {
        throw Exception("error parsing")
      }
      section.text = sectionText.capitalize()
    } catch (ex: Exception) {
      // set source name when all else fails
      section.text = item.sourceName
    }

    item.thumbnail?.url?.let { pic.setImageURI(Uri.parse(it)) }

    // The listener reads the item back from the tag instead of capturing it, so it acts on the
    // latest bind.
    itemView.tag = item
    itemView.setOnClickListener {
      val clickedItem = it.tag as OBRecommendation
      val obUrl = Outbrain.getUrl(clickedItem)
      val activity = Main.fromContext(it.context)
      if (obUrl.contains("primerahora.com")) {
        loadObUrl(it.context, obUrl, newsUrl)
      } else {
        // Off-domain URLs load in a WebView that is never displayed, so the redirect target, not
        // the original URL, is routed through loadObUrl.
        val load = Preloader(activity)
        load.show()
        var wv = WebView(activity)
        wv.apply {
          settings.javaScriptEnabled = true
          settings.domStorageEnabled = true
          webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
              view: WebView,
              url: String
            ): Boolean {
              load.dismiss()
              loadObUrl(view.context, url, newsUrl)
              // Returning true stops the WebView from loading the target itself.
              return true
            }
          }
          loadUrl(obUrl)
        }
      }
    }

    // Both branches set visibility and the listener, so a recycled row never keeps a previous paid
    // item's icon or click target.
    if (item.isPaid && item.shouldDisplayDisclosureIcon()) {
      disclosureIcon.visibility = View.VISIBLE
      disclosureIcon.setImageURI(item.disclosure.iconUrl)
      disclosureIcon.setOnClickListener {
        val clickUrl: String = item.disclosure.clickUrl
        PrimeraHoraApp.openUrl(it.context, Uri.parse(clickUrl))
      }
    } else {
      disclosureIcon.visibility = View.GONE
      disclosureIcon.setOnClickListener(null)
    }
  }

  /**
   * Off-domain URLs open externally, /videos/ URLs open the video screen by numeric id, and all
   * other URLs go to discoverUrl. Any exception thrown here, including from discoverUrl's
   * synchronous setup, ends in openExternal.
   */
  fun loadObUrl(context: Context, url: String, newsUrl: String) {
    // Opens the URL outside the app and logs an Outbrain_External event with the article URL and
    // the target.
    val openExternal = {
      PrimeraHoraApp.openUrl(context, Uri.parse(url))
      AnalyticsWrapper(context)
        .event("Outbrain_External", newsUrl, url)
    }

    try {
      if(!url.contains("primerahora.com")) {
        throw Exception("is not a ph url")
      }

      if(url.contains("/videos/")) {
        // The id is the last dash-separated part of the last path segment:
        // ".../videos/some-title-12345/" drops the trailing slash and yields 12345. A non-numeric
        // tail gives null and the URL opens externally.
        val videoUrlId = url.replace(Regex("/$"), "")
          .split("/")
          .last()
          .split("-")
          .last()
          .toIntOrNull()

        if(videoUrlId != null) {
          val intent = Intent(context, Video::class.java)
          intent.putExtra("id", videoUrlId)
          context.startActivity(intent)
          return
        } else {
          openExternal()
          return
        }
      }

      discoverUrl(context, url)
      return
    } catch(ex: Exception) {
      openExternal()
      return
    }
  }

  /**
   * Resolves a site URL to a content id and opens Gallery for /fotogalerias/ paths or News for any
   * other path. Nothing happens when the context has no Main activity.
   */
  fun discoverUrl(context: Context, url: String) {
    val main = Main.fromContext(context)
    main?.let {
      val preloader = Preloader(main)
      val discoverCallback = object : Callback<ContentDiscoverModel> {
        override fun onResponse(
          call: Call<ContentDiscoverModel>,
          response: Response<ContentDiscoverModel>
        ) {
          // A null body counts as a failure, so the URL opens externally without the analytics
          // event.
          val discoverResponse = response.body()
          discoverResponse?.let {
            if (!main.isFinishing) {
              preloader.dismiss()
              if(url.contains("/fotogalerias/")) {
                val intent = Intent(context, Gallery::class.java)
                intent.putExtra("gallery_id", discoverResponse.id)
                context.startActivity(intent)
                return
              }

              val intent = Intent(context, News::class.java)
                .apply {
                  putExtra("id", discoverResponse.id)
                  putExtra("origin", "Outbrain")
                  putExtra("show_error", true)
                }
              context.startActivity(intent)


            }
          } ?: onFailure(call, Exception("null response"))
        }

        override fun onFailure(call: Call<ContentDiscoverModel>, t: Throwable) {
          // The preloader is dismissed and a screen opened only while the activity is not
          // finishing.
          if (!main.isFinishing) {
            preloader.dismiss()
            PrimeraHoraApp.openUrl(context, Uri.parse(url))
          }
        }
      }

      preloader.show()

      // use relative paths
      val cleanUrl = url.replace(Regex("https?://w?w?w?\\.?primerahora\\.com"), "")
      val conf = PrimeraHora.confFromMap(hashMapOf("url" to cleanUrl))
      PrimeraHora().api(context).discover(conf).enqueue(discoverCallback)
    }
  }
}
