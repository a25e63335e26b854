/*
 * Loads a banner ad into a section list row. bind builds an Ad with fixed targeting and a 120x40
 * size, picks a test or section-specific unit id, and loads it. alignLeft only changes layout.
 */
package com.ixdavio.android.common

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdSize
import com.ixdavio.android.BuildConfig
import com.ixdavio.android.R
import com.ixdavio.android.utils.Ad

class SectionAdVH(v: View) : RecyclerView.ViewHolder(v) {

  val adView: ViewGroup = v.findViewById(R.id.ad_view)
  val adContainer: ViewGroup = v.findViewById(R.id.ad_container)
  val root: View = v.findViewById(R.id.section_ad_root)

  fun setBgColor(color: Int) = root.setBackgroundColor(color)

  /**
   * Drops one leading slash: "/deportes" becomes "deportes".
   */
  fun sectionForAd(input: String) : String =
    if(input.startsWith("/")) input.substring(1) else input

  fun bind(section: String, hashCode: Int, subsection: String? = null) {
    // e.g. "42-deportes-null" when there is no subsection. Rebinding with the same values returns
    // early, so the ad is not reloaded.
    val tag = "$hashCode-$section-$subsection"
    if (tag == this.itemView.getTag()) return

    this.itemView.setTag(tag)
    val ctx = this.itemView.context
    val ad = Ad(adView)
      .setSection(sectionForAd(section))
      .setContentType("news")
      .setReferred("internal")
      .setPageType("trunk")
      .setAdSizes(listOf(AdSize(120, 40)))

    if(subsection != null) {
      ad.setSubsection(Ad.parseSection(sectionForAd(subsection)))
    }

    if(BuildConfig.DFP_TEST) {
      ad.setAdUnitId(ctx.getString(R.string.key_dfp_sectionad_test))
    } else {
      // The template is filled from the raw section, not the slash-stripped one.
      ad.setAdUnitId(
        String.format(
          ctx.getString(R.string.key_dfp_unit_section_ad_tmpl),
          Ad.sectionForDfp(section)
        )
      )
    }

    ad.load()
  }

  fun alignLeft() {
    // The cast requires RelativeLayout params; null params skip the rule changes, but padding is
    // still cleared.
    val params = adView.layoutParams as RelativeLayout.LayoutParams?
    params?.apply {
      removeRule(RelativeLayout.CENTER_IN_PARENT)
      addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
      addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
    }
    adView.setPadding(0, adView.paddingTop, 0, adView.paddingBottom)
    root.setPadding(0, 0, 0, 0)
  }
}
