/*
 * Shows one horoscope item in detail with a footer ad, and records analytics for it each time it
 * is shown. onCreateView binds the views and sets their typefaces. onActivityCreated parses the
 * ARG_ITEM JSON into the shared horoscope field, creates the analytics wrapper, then runs ui() and
 * analytics(). setItem and onHiddenChanged later re-run the same pair on the current item. ui()
 * needs the views from onCreateView, and analytics() needs the wrapper from onActivityCreated, so
 * neither may run before those callbacks.
 */
package com.ixdavio.android.horoscope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.helpers.GalrerelHelper
import com.ralsabex.nativecore.models.arc.PbMeta
import com.google.gson.Gson
import com.ixdavio.android.BuildConfig
import com.ixdavio.android.R
import com.ixdavio.android.models.HoroscopeModel
import com.ixdavio.android.utils.Ad
import com.ixdavio.android.utils.Constants
import com.ixdavio.android.utils.GADimensionHelper

class HoroscopeFragment : Fragment() {

    /**
     * Bound once in onCreateView; ui() writes to all of these, so calling it earlier throws for an
     * uninitialized property.
     */
    lateinit var scroll: ScrollView
    lateinit var icon: ImageView
    lateinit var name: TextView
    lateinit var date: TextView
    lateinit var text: TextView
    lateinit var lucky: TextView
    lateinit var chance: TextView
    lateinit var luckyLabel: TextView
    lateinit var chanceLabel: TextView
    lateinit var adLayout: View

    /**
     * The item on screen; while it is null, ui() only scrolls and analytics() does nothing.
     */
    var horoscope: HoroscopeModel? = null

    /**
     * Set only after a successful parse; analytics() reads it whenever both horoscope and activity
     * are non-null.
     */
    lateinit var analytics: AnalyticsWrapper

    override fun onCreateView(li: LayoutInflater, vg: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = li.inflate(R.layout.fragment_horoscope_detail, vg, false)
        scroll = v.findViewById<ScrollView>(R.id.scroll)
        icon = v.findViewById<ImageView>(R.id.icon)
        name = v.findViewById<TextView>(R.id.name)
        name.setTypeface(Typefaces.get(v.getContext(), "Rude-Bold.otf"))
        date = v.findViewById<TextView>(R.id.date)
        date.setTypeface(Typefaces.get(v.getContext(), "RudeSlab-Medium.otf"))
        text = v.findViewById<TextView>(R.id.text)
        text.setTypeface(Typefaces.get(v.getContext(), "RudeSlab-Light.otf"))
        lucky = v.findViewById<TextView>(R.id.lucky)
        lucky.setTypeface(Typefaces.get(v.getContext(), "RudeSlab-Light.otf"))
        chance = v.findViewById<TextView>(R.id.chance)
        chance.setTypeface(Typefaces.get(v.getContext(), "RudeSlab-Light.otf"))
        adLayout = v.findViewById(R.id.ad_inline_layout)
        luckyLabel = v.findViewById<TextView>(R.id.lucky_title)
        luckyLabel.setTypeface(Typefaces.get(v.getContext(), "RudeSlab-Medium.otf"))
        chanceLabel = v.findViewById<TextView>(R.id.chance_title)
        chanceLabel.setTypeface(Typefaces.get(v.getContext(), "RudeSlab-Medium.otf"))
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val json = arguments?.getString(ARG_ITEM)

        // Gson returns null for a missing argument, which leaves horoscope null rather than
        // failing.
        try {
            horoscope = Gson().fromJson(json, HoroscopeModel::class.java)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(activity, R.string.error_no_api, Toast.LENGTH_LONG).show()
            activity?.onBackPressed()
            return
        }

        analytics = AnalyticsWrapper(activity!!)

        ui()
        analytics()
    }

    fun ui() {
        // Resets the scroll so an item swapped in by setItem starts at its top, not where the
        // previous item was left.
        scroll.scrollTo(0, 0)

        if (null != horoscope) {
            // Ids 1 to 12 pick the white sign icons; any other id passes 0 instead of a sign icon.
            icon.setImageResource(when(horoscope!!.id) {
                1 -> R.drawable.horoscope_aries_white
                2 -> R.drawable.horoscope_taurus_white
                3 -> R.drawable.horoscope_gemini_white
                4 -> R.drawable.horoscope_cancer_white
                5 -> R.drawable.horoscope_leo_white
                6 -> R.drawable.horoscope_virgo_white
                7 -> R.drawable.horoscope_libra_white
                8 -> R.drawable.horoscope_scorpio_white
                9 -> R.drawable.horoscope_sagittarius_white
                10 -> R.drawable.horoscope_capricorn_white
                11 -> R.drawable.horoscope_aquarius_white
                12 -> R.drawable.horoscope_pisces_white
                else -> 0
            })

            name.text = horoscope!!.name

            // A null description clears the text an earlier item left here.
            text.text = horoscope!!.description

            // A present opportunity shows with its first letter capitalized ("buena" becomes
            // "Buena") along with its label; a null one hides both views.
            horoscope!!.opportunity?.let {
                chance.text = it.capitalize()
                chance.visibility = View.VISIBLE
                chanceLabel.visibility = View.VISIBLE
            } ?: run {
                chance.visibility = View.GONE
                chanceLabel.visibility = View.GONE
            }

            date.text = horoscope!!.period()

            // Same show-or-hide rule as opportunity, but the text is shown unchanged.
            horoscope!!.luckyNumbers?.let {
                lucky.text = it
                lucky.visibility = View.VISIBLE
                luckyLabel.visibility = View.VISIBLE
            } ?: run {
                lucky.visibility = View.GONE
                luckyLabel.visibility = View.GONE
            }

            // The DFP_TEST build flag swaps in the test ad unit; the ad carries the item id as
            // content id and page type "leaf".
            val unit = if (BuildConfig.DFP_TEST) getString(R.string.key_dfp_unit_test_footer) else getString(R.string.key_dfp_unit_horoscopo_footer)
            Ad(adLayout)
                .setSection("horoscopo")
                .setContentId(horoscope!!.id.toString())
                .setReferred("internal")
                .setPageType("leaf")
                .setAdUnitId(unit)
                .load()
        }
    }

    fun analytics() {
        horoscope?.let { horoscope ->
            activity?.let {
                // The URL list is indexed from zero while ids start at 1, so id 1 reads urls[0].
                val url = Constants.horoscope.urls[horoscope.id - 1]

                val helper = GADimensionHelper(it, analytics)
                helper.url = url
                // Fills the title, type, section and id metas before populate(), then reports a
                // screen named after the item.
                helper.metas = hashMapOf("contentTitle" to PbMeta(horoscope.name), "contentType" to PbMeta("horoscope"), "section" to PbMeta("/horoscopo"), "contentId" to PbMeta(horoscope.id.toString()))
                helper.populate()
                analytics.screen(horoscope.name)

                GalrerelHelper(it).url(url!!)
            }
        }
    }

    /**
     * The view refresh runs on both hide and show, but analytics runs only on becoming visible, so
     * hiding records nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        ui()
        if (!hidden) {
            analytics()
        }
    }

    /**
     * Replaces the item without recreating the fragment, and records analytics even while the
     * fragment is hidden.
     */
    fun setItem(item: HoroscopeModel) {
        this.horoscope = item
        ui()
        analytics()
    }

    companion object {
        /**
         * Argument key whose value is one HoroscopeModel encoded as JSON.
         */
        const val ARG_ITEM = "item"
    }

}
