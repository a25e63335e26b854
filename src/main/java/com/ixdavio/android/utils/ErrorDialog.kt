/*
 * Shows an error as a dialog fragment with an icon, a message and an optional retry button.
 * Callers put drawable and string resource ids into the arguments under ICON and MESSAGE. They
 * must set retry before the dialog is created, because view wires up the button only while it
 * builds the layout.
 */
package com.ixdavio.android.utils

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R

class ErrorDialog: DialogFragment() {
    companion object {
        const val ICON = "icon"
        const val MESSAGE = "message"
    }

    var retry: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ErrorDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Without arguments the dialog keeps its default, empty content.
        arguments?.let {
            dialog.setContentView(view(it.getInt(ICON), it.getInt(MESSAGE)))
        }

        return dialog
    }

    fun view(icon: Int, message: Int): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.error_dialog, null)
        view.findViewById<ImageView>(R.id.icon).setImageResource(icon)

        view.findViewById<TextView>(R.id.message).also {
            it.typeface = Typefaces.get(activity, "RudeSlab-Light.otf")
            it.setText(message)
        }

        // With no retry action, the button keeps whatever visibility the layout gives it.
        retry?.let {
            view.findViewById<TextView>(R.id.retry).also { button ->
                button.visibility = View.VISIBLE
                button.typeface = Typefaces.get(activity, "Rude-Book.otf")
                // The dialog is dismissed first, and the retry action runs after that.
                button.setOnClickListener { _ ->
                    dismiss()
                    it.run()
                }
            }
        }

        return view
    }
}
