/*
 * Shows the final onboarding step: a title, one OnboardingTipView row per entry in tips, and a
 * button that ends onboarding through the host's end. Views are bound in onCreateView and filled
 * in onActivityCreated, which requires the host to be Onboarding.
 */
package com.ixdavio.android.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R

class OnboardingTips : Fragment() {

    /**
     * mapOf keeps insertion order, so the rows appear as listed; because drawable ids are the
     * keys, a repeated icon would keep only its last text.
     */
    val tips: Map<Int, Int> = mapOf(
            R.drawable.toolbar_menu to R.string.onboarding_tips_menu,
            R.drawable.toolbar_alerts_unread to R.string.onboarding_tips_alerts,
            R.drawable.toolbar_offers_unread to R.string.onboarding_tips_offers
    )

    lateinit var title: TextView
    lateinit var btn: TextView
    lateinit var tipsContainer: ViewGroup

    override fun onCreateView(li: LayoutInflater, vg: ViewGroup?, b: Bundle?): View? {
        val v = li.inflate(R.layout.fragment_onboarding_tips, vg, false)
        title = v.findViewById(R.id.title)
        btn = v.findViewById(R.id.btn)
        tipsContainer = v.findViewById(R.id.tips_container)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val onboarding = activity as Onboarding
        val context: Context = onboarding

        title.typeface = Typefaces.get(context, "Rude-Bold.otf")
        btn.typeface = Typefaces.get(context, "RudeSlab-Medium.otf")
        btn.setOnClickListener {
            onboarding.end()
        }
        // Rows are appended to whatever tips_container already holds, not replaced.
        tips.forEach { (res, text) ->
            tipsContainer.addView(OnboardingTipView(context).apply {
                iconRes = res
                textRes = text
            })
        }
    }
}
