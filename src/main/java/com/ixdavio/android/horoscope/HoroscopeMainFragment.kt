/*
 * Shows every horoscope item in a two-column grid with a footer ad. onActivityCreated parses the
 * ARGS_DATA JSON array into HoroscopeModel items, hands them to HoroscopeMainAdapter, and loads
 * the ad with page type "trunk". The grid and ad views must already be bound by onCreateView at
 * that point. When the fragment becomes visible again inside a Main activity that is not
 * finishing, it saves the horoscope section location through AltetraHelper.
 */
package com.ixdavio.android.horoscope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.helpers.AltetraHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdavio.android.BuildConfig
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.models.HoroscopeModel
import com.ixdavio.android.utils.Ad

class HoroscopeMainFragment : Fragment() {

    lateinit var recycler: RecyclerView
    lateinit var adLayout: View

    override fun onCreateView(li: LayoutInflater, vg: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = li.inflate(R.layout.fragment_horoscope_list, vg, false)
        recycler = v.findViewById<RecyclerView>(R.id.list).apply {
            // The list does not change after it is set, so the RecyclerView can skip re-measuring
            // itself when its items change.
            setHasFixedSize(true)
        }
        adLayout = v.findViewById<View>(R.id.ad_inline_layout)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val json = arguments?.getString(ARGS_DATA)
        // The TypeToken keeps the ArrayList element type, which the JVM erases from a plain class
        // literal.
        val list = Gson().fromJson<ArrayList<HoroscopeModel>>(json, object : TypeToken<ArrayList<HoroscopeModel>>() {}.type)
        recycler.layoutManager = GridLayoutManager(activity, 2)
        recycler.adapter = HoroscopeMainAdapter(list)
        val unit = if (BuildConfig.DFP_TEST) getString(R.string.key_dfp_unit_test_footer) else getString(R.string.key_dfp_unit_horoscopo_footer)

        // Show the Ad
        Ad(adLayout)
            .setSection("horoscopo")
            .setReferred("internal")
            .setPageType("trunk")
            .setAdUnitId(unit)
            .load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val currentActivity = activity
        // Runs only on becoming visible, only inside Main, and never while that activity finishes;
        // hiding saves nothing.
        if (!hidden && currentActivity != null && !currentActivity.isFinishing && currentActivity is Main) {
            AltetraHelper.saveLocationSilently(currentActivity, "http://www.news-site.example/horoscopo/")
        }
    }

    companion object {
        /**
         * Argument key whose value is a JSON array of HoroscopeModel items.
         */
        const val ARGS_DATA = "data"
    }

}
