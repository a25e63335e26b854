/*
 * Asks the user to update the app and opens the update URL from an extra through an app chooser.
 * Without a URL it finishes at once. An optional message extra adds a second line of text. When
 * EXTRA_FORCE is set, the close and no-thanks controls are hidden, back presses are ignored, and
 * the screen stays open after update is tapped, so the user cannot dismiss it.
 */
package com.ixdavio.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralsabex.nativecore.Typefaces

class Update : FragmentActivity(), View.OnClickListener {

    companion object {
        const val EXTRA_URL = "extra_url"
        const val EXTRA_FORCE = "extra_force"
        const val EXTRA_MSG = "extra_msg"
    }

    var force: Boolean = false
    var url: String? = null
    var message: String? = null

    lateinit var close: TextView
    lateinit var texts: ViewGroup
    lateinit var text1: TextView
    lateinit var text2: TextView
    lateinit var update: TextView
    lateinit var noThanks: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(EXTRA_URL)
        // Finishing before setContentView leaves the lateinit views unset, and bind() is skipped.
        if (url == null) {
            finish()
            return
        }
        window.statusBarColor = resources.getColor(R.color.darker_grey)
        force = intent.getBooleanExtra(EXTRA_FORCE, false)
        message = intent.getStringExtra(EXTRA_MSG)
        setContentView(R.layout.update)
        close = findViewById<TextView>(R.id.close)
        texts = findViewById<ViewGroup>(R.id.texts)
        text1 = findViewById<TextView>(R.id.text1)
        text2 = findViewById<TextView>(R.id.text2)
        update = findViewById<TextView>(R.id.update)
        noThanks = findViewById<TextView>(R.id.noThanks)
        bind()
    }

    override fun onBackPressed() {
        // A forced update swallows back presses.
        if (force) return
        super.onBackPressed()
    }

    fun bind() {
        text1.typeface = Typefaces.get(this, "Rude-Bold.otf")
        update.setOnClickListener(this)
        // text2 gets its text, font and visibility only when a message extra was given.
        message?.let {
            text2.typeface = Typefaces.get(this, "RudeSlab-Light.otf")
            text2.text = it
            text2.visibility = View.VISIBLE
        }
        // When forced, the dismiss controls are hidden and get no listeners, so they can never
        // trigger finish().
        if (force) {
            close.visibility = View.GONE
            noThanks.visibility = View.GONE
        } else {
            close.typeface = Typefaces.get(this, "Rude-Book.otf")
            close.setOnClickListener(this)
            noThanks.typeface = Typefaces.get(this, "Rude-Book.otf")
            noThanks.setOnClickListener(this)
        }
    }

    fun update() {
        // The chooser has a null title; when forced the activity stays, so returning to the app
        // still shows this prompt.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null))
        if (!force)
            finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The close and noThanks buttons are clickable only when the update is not forced.
            R.id.close, R.id.noThanks -> finish()
            R.id.update -> update()
        }
    }
}
