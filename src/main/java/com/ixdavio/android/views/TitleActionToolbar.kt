/*
 * Extends TitleToolbar with one action icon. layoutId swaps in a layout that must also hold an
 * action view. action() sets the icon and callback and shows the view, and hideAction() hides it
 * and drops the callback.
 */
package com.ixdavio.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.ixdavio.android.R

/**
 * Same as [TitleToolbar] but shows an action button.
 */
class TitleActionToolbar : TitleToolbar {
    val actionView: ImageView
    var actionCallback: Runnable? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        actionView = findViewById(R.id.action)
        // The callback is read at click time, so while it is null a click does nothing.
        actionView.setOnClickListener {
            actionCallback?.run()
        }
    }

    override fun layoutId() = R.layout.toolbar_action_title

    fun action(resId: Int, callback: Runnable) {
        actionView.setImageResource(resId)
        actionCallback = callback
        actionView.visibility = View.VISIBLE
    }

    fun hideAction() {
        actionView.visibility = View.GONE
        actionCallback = null
    }


}
