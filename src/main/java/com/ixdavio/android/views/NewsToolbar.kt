/*
 * Builds a news-article toolbar from an inflated layout with a back button, a title and three
 * action buttons for text size, comments and share. The constructor attaches the layout, binds the
 * views, then sets a dark grey background, and the overridden setter also darkens the status bar.
 * setTitle and the two callback setters all switch the action buttons on and off, so whichever is
 * called last decides what shows.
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
import com.ixdavio.android.utils.TextSizeHelper

class NewsToolbar : androidx.appcompat.widget.Toolbar {
    // Renamed getter so it does not clash with Toolbar.getTitle()
    @get:JvmName("getTitle_2")
    lateinit var title: TextView
    lateinit var textSize: View
    lateinit var share: View
    lateinit var comments: View

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // The layout is inflated unattached and then added, and views() must run only after
        // addView, because it looks up the child ids inside this toolbar.
        LayoutInflater.from(context).inflate(R.layout.toolbar_news, this, false).let {
            addView(it)
            views()
        }

        setBackgroundColor(ContextCompat.getColor(context, R.color.dark_grey))
    }

    fun views() {
        // When Main.fromContext gives null, a back click does nothing.
        findViewById<View>(R.id.back).setOnClickListener { Main.fromContext(context)?.onBackPressed() }

        title = findViewById<TextView>(R.id.title).also {
            it.typeface = Typefaces.get(context, "Rude-Bold.otf")
        }
        textSize = findViewById<View>(R.id.text_size).also {
            it.setOnClickListener { TextSizeHelper.popup(context, this) }
        }
        comments = findViewById<View>(R.id.comments).also {
            // Listeners read the callback at click time, so a callback set later takes effect
            // without rebinding, and with no callback set the click is ignored.
            it.setOnClickListener { commentsCallback?.run() }
        }
        share = findViewById<View>(R.id.share).also {
            it.setOnClickListener { shareCallback?.run() }
        }
    }

    /**
     * Empty text hides the title and shows the actions, with comments shown only while a callback
     * is set; any other text shows only the title.
     */
    fun setTitle(text: String) {
        if (text.isEmpty()) {
            title.visibility = View.GONE
            if (commentsCallback != null)
                comments.visibility = View.VISIBLE
            share.visibility = View.VISIBLE
            textSize.visibility = View.VISIBLE
        } else {
            title.text = text
            comments.visibility = View.GONE
            share.visibility = View.GONE
            textSize.visibility = View.GONE
            title.visibility = View.VISIBLE
        }
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        // setup systembar color
        Main.fromContext(context)?.let {
            with(FloatArray(3)) {
                Color.colorToHSV(color, this)
                // Scaling the HSV value by 0.8 darkens the colour: pure red #FF0000 has value 1.0,
                // which becomes 0.8 and yields #CC0000.
                this[2] *= 0.8f
                it.window.statusBarColor = Color.HSVToColor(this)
            }
        }
    }

    var shareCallback: Runnable? = null
        set(value) {
            field = value
            value?.let {
                share.visibility = View.VISIBLE
            } ?: run {
                share.visibility = View.GONE
            }
        }

    var commentsCallback: Runnable? = null
        set(value) {
            field = value
            value?.let {
                comments.visibility = View.VISIBLE
            } ?: run {
                comments.visibility = View.GONE
            }
        }

    /**
     * Only the button is hidden and the callback is kept, so a later setTitle with empty text
     * shows it again.
     */
    fun hideComments() {
        comments.visibility = View.GONE
    }

}
