/*
 * Loads a custom-format native ad into a list row. bind builds a tag from the ad id and the
 * adapter position and returns early when the container already holds that tag. Otherwise
 * bindNative shows a spinner, fetches user segments, builds a request from the two targeting maps
 * and starts a loader. The loaded ad is sent by id to a binder, which inflates the matching layout
 * and hands it to AdBrandshareNative or AdBrandsharePartner. The container tag lets callbacks from
 * an earlier bind be dropped, and the row collapses to zero height when there is nothing to show.
 */
package com.ixdavio.android.utils

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.User
import com.ralsabex.nativecore.helpers.AltetraHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.ixdavio.android.R

class AdNative(v: View) : RecyclerView.ViewHolder(v) {

    companion object {
        const val TAG = "AdNative"

        /**
         * These ids appear in the ad unit path (app_<id>). They also select the format id in
         * loader and the binder in nativeListener.
         */
        const val BRANDSHARE_NATIVE_ID = "brandshare-native"
        const val BRANDSHARE_PARTNER_ID = "brandshare-partner"

        const val BRANDSHARE_NATIVE_FORMAT_ID = "12383126"
        const val BRANDSHARE_PARTNER_FORMAT_ID = "12382580"
    }

    /**
     * Single-valued keys sent with every request. bind overwrites position and section each time.
     */
    val targeting = hashMapOf<String, String>(
        "environment" to v.context.getString(R.string.key_dfp_env),
        "srcProd" to "app:newsapp.example:mobile:smartphone:android"
    )
    /**
     * List-valued keys. bindNative puts the user segments here under cxsegments just before the
     * request is built.
     */
    val targetingMultiple = hashMapOf<String, List<String>>()

    /**
     * Zero height hides the row while it stays in the list. requestLayout is needed for the new
     * height to take effect.
     */
    private fun collapse() {
        itemView.layoutParams.height = 0
        itemView.requestLayout()
    }

    private fun expand() {
        itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        itemView.requestLayout()
    }

    val adContainer: ViewGroup = v.findViewById(R.id.ad_container)
    val progress: View = v.findViewById(R.id.progress)
    var section = "general"

    private fun nativeListener(adId: String) = object : NativeCustomFormatAd.OnCustomFormatAdLoadedListener {
        // The bind this load was made for; a holder rebound since then drops the ad.
        val instance = adContainer.tag

        override fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd) {
            Log.i(TAG, "onNativeAdLoaded: $adId, ${ad.availableAssetNames}")
            if (adContainer.tag !== instance) return

            when (adId) {
                BRANDSHARE_PARTNER_ID -> {
                    bindNativeBrandsharePartner(ad)
                }
                BRANDSHARE_NATIVE_ID -> {
                    bindNativeBrandshareNative(ad)
                }
            }
        }
    }

    private fun adListener(adId: String) = object : AdListener() {
        override fun onAdLoaded() {
            Log.i(TAG, "onAdLoaded(): $adId")

            progress.visibility = View.GONE
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.e(TAG, "$adId: $loadAdError")

            progress.visibility = View.GONE
        }
    }

    /**
     * Maps the id to its custom format id. An unknown id is logged and returns null, which
     * bindNative turns into a collapsed row.
     */
    private fun loader(adId: String): AdLoader? {

        val formatId = when (adId) {
            BRANDSHARE_NATIVE_ID -> BRANDSHARE_NATIVE_FORMAT_ID
            BRANDSHARE_PARTNER_ID -> BRANDSHARE_PARTNER_FORMAT_ID
            else -> ""
        }

        if (formatId.isEmpty()) {
            Log.e(TAG, "Unrecognized adId: $adId")
            return null
        }

        // Image assets are requested as URLs rather than as loaded images, which is why the
        // binders read getImage(...).uri.
        return AdLoader.Builder(itemView.context, adUnitFor(adId))
            .forCustomFormatAd(formatId, nativeListener(adId), null)
            .withAdListener(adListener(adId))
            .withNativeAdOptions(NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true).build())
            .build()
    }

    /**
     * Inflated without attaching, so the caller adds it with its own layout params.
     */
    private fun nativeRootView(resId: Int) =
        LayoutInflater.from(adContainer.context).inflate(resId, adContainer, false)

    private fun nativeLayoutParams() = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * A missing main image collapses the row instead of showing a partial ad. Otherwise the bound
     * view is added, and the container is widened from the wrap-content width that bind gave it.
     */
    internal fun bindNativeBrandshareNative(ad: NativeCustomFormatAd) {
        val mainImage = ad.getImage("MainImgFile")?.uri
        if (mainImage == null) {
            collapse()
        }
        else {
            val root = nativeRootView(R.layout.ad_brandshare_native)
            AdBrandshareNative(root).bind(ad)
            adContainer.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adContainer.addView(root, nativeLayoutParams())
        }
    }

    internal fun bindNativeBrandsharePartner(ad: NativeCustomFormatAd) {
        val mainImage = ad.getImage("MainImgFile")?.uri
        if (mainImage == null) {
            collapse()
        }
        else {
            val root = nativeRootView(R.layout.ad_brandshare_partner)
            AdBrandsharePartner(root).bind(ad)
            adContainer.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adContainer.addView(root, nativeLayoutParams())
        }
    }

    /**
     * Example: unit 1234, domain site, section sport and id brandshare-partner give
     * /1234/site/sport/app_brandshare-partner.
     */
    private fun adUnitFor(adId: String): String {
        val adUnitId = itemView.context.getString(R.string.key_dfp_unit_id)
        val domain = itemView.context.getString(R.string.key_dfp_unit_domain)

        return "/$adUnitId/$domain/$section/app_$adId"
    }

    private fun adViewFor(adUnit: String, adSizes: Array<AdSize>): AdManagerAdView {
        val adView = AdManagerAdView(itemView.context)
        adView.setAdSizes(*adSizes)
        adView.adUnitId = adUnit

        return adView
    }

    /**
     * Both maps are copied into the request. List values go through the multi-value
     * addCustomTargeting overload.
     */
    private fun adRequest(): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()

        for ((key, value) in targeting) {
            builder.addCustomTargeting(key, value)
        }

        for ((key, value) in targetingMultiple) {
            builder.addCustomTargeting(key, value)
        }

        return builder.build()
    }

    /**
     * Looks up the current user, then the segments for its UID. The UID is null when there is no
     * user, and the callback runs only once the lookup answers.
     */
    private fun withUserSegments(callback: (List<String>) -> Unit) {

        User.current { user ->
            AltetraHelper.getUserSegments(itemView.context.applicationContext, user?.getUID(), callback)
        }
    }

    /**
     * Puts the row into its loading state (expanded, old ad views removed, spinner shown) before
     * anything asynchronous starts.
     */
    private fun bindNative(adId: String) {
        expand()

        adContainer.removeAllViews()
        progress.visibility = View.VISIBLE
        // Each bind sets a new tag string, so a holder rebound while the segments or the ad are
        // pending (even to the same id) no longer holds this one.
        val instance = adContainer.tag

        withUserSegments { segments ->
            if (adContainer.tag !== instance) return@withUserSegments

            targetingMultiple["cxsegments"] = segments
            val request = adRequest()

            Log.i(TAG, "refreshing native ${adUnitFor(adId)}. Targeting: ${request.customTargeting}")
            val loader = loader(adId)

            if (loader != null) {
                loader.loadAd(request)
            }
            else {
                collapse()
            }
        }
    }

    /**
     * For example, brandshare-native at adapter position 4 gives brandshare-native_4. The same id
     * at another position therefore counts as a new bind.
     */
    private fun internalId(adId: String) = "${adId}_${bindingAdapterPosition}"

    fun bind(adId: String) {

        // An empty id means no ad for this row. The tag is cleared, so a later bind reloads.
        if (adId.isEmpty()) {
            adContainer.tag = null
            collapse()
            return
        }

        val adIdInstance = internalId(adId)

        // An equal id and position means the container already holds or is loading this ad.
        // Rebinding is then a no-op and sends no second request.
        if (adContainer.tag == adIdInstance) {
            return
        }

        Log.i(TAG, "binding $adIdInstance (in ${adContainer.tag})")
        adContainer.tag = adIdInstance

        adContainer.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Set here, before the asynchronous load, so the request carries this bind's position and
        // section.
        targeting["position"] = adId
        targeting["section"] = section

        bindNative(adId)
    }

}
