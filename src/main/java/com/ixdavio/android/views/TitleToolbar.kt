/*
 * Builds a title toolbar whose constructor inflates the layout named by layoutId, so subclasses
 * can swap layouts, and then binds the back button and the title font. Every colour set through
 * setBackgroundColor is also applied, darkened, to the activity status bar when the context
 * resolves to Main.
 */
package com.ixdavio.android.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main

/**
 * Toolbar with a title and a back arrow that is clickable.
 */
open class TitleToolbar : androidx.appcompat.widget.Toolbar {
    open fun layoutId() = R.layout.toolbar_title

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(layoutId(), this, false).let {
            addView(it)
        }

        // The red default applies only when no background came from XML or a style, and it goes
        // through the override so the status bar follows.
        if (background == null)
            setBackgroundColor(ContextCompat.getColor(context, R.color.red))

        back = findViewById<View>(R.id.back).also {
            // When Main.fromContext gives null, a back click does nothing.
            it.setOnClickListener { Main.fromContext(context)?.onBackPressed() }
        }
        title = findViewById<TextView>(R.id.title).also {
            it.typeface = Typefaces.get(context, "Rude-Bold.otf")
        }
    }

    @JvmField
    val back: View
    @JvmField
    val title: TextView

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        // setup systembar color
        Main.fromContext(context)?.let {
            with(FloatArray(3)) {
                Color.colorToHSV(color, this)
                // The value is scaled by 0.8, so a value of 0.5 drops to 0.4 and the bar comes out
                // darker than the toolbar.
                this[2] *= 0.8f
                it.window.statusBarColor = Color.HSVToColor(this)
            }
        }
    }

}
