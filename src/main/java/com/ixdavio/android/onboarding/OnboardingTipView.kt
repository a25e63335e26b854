/*
 * Renders one onboarding tip as an icon beside a styled text, inflated from onboarding_tip into
 * this LinearLayout. Every constructor chains to the three-argument one, which binds the views.
 * Assigning iconRes and textRes then pushes resource ids into them.
 */
package com.ixdavio.android.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R

class OnboardingTipView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflated without attaching, then added once by addView, so the layout root becomes this
        // view's only child.
        val v = LayoutInflater.from(context).inflate(R.layout.onboarding_tip, this, false)
        icon = v.findViewById(R.id.icon)
        title = v.findViewById(R.id.text)
        title.typeface = Typefaces.get(context, "RudeSlab-Medium.otf")
        addView(v)
    }

    val icon: ImageView
    val title: TextView

    /**
     * The initial 0 is stored without running the setter, so nothing is shown until a resource is
     * assigned.
     */
    var iconRes = 0
        set(res) {
            field = res
            icon.setImageResource(res)
        }

    var textRes = 0
        set(res) {
            field = res
            title.setText(res)
        }

}
