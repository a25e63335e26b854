/*
 * Shows a handed-over view, such as a WebView's full-screen video, in a title-less, black,
 * window-filling dialog, and manages the host activity's orientation around it. onCreateDialog
 * moves contentView into the new dialog, records the current orientation when restoring is enabled
 * and nothing is recorded yet, then unlocks rotation. dismiss, dismissAllowingStateLoss and
 * onCancel put that orientation back when the flag is set and reset the record. onDismiss runs
 * dismissListener. The record lives in the companion object, so all instances in the process share
 * it.
 */
package com.ralsabex.nativecore.video

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

class VideoDialog : DialogFragment() {
    companion object {
        /**
         * UNSPECIFIED doubles as "nothing recorded"; it is set back after each close so the next
         * dialog records afresh.
         */
        var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    var contentView: View? = null
    var dismissListener: Runnable? = null
    /**
     * Read in onCreateDialog, so it must be set before show() for the orientation to be recorded.
     */
    var restoreOriginalOrientation = false

    fun setOnDismissListener(listener: Runnable) {
        this.dismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment, with its contentView and dismissListener, survives activity recreation
        // instead of coming back empty.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.let { activity ->
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            try {
                // A View can have only one parent, so it is detached from its current layout
                // first; otherwise setContentView would throw.
                val parent = contentView?.parent as ViewGroup?
                parent?.let { it.removeView(contentView) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            contentView?.let { dialog.setContentView(it) }
            dialog.setCancelable(true)

            // To allow fullscreen
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            // remember the real orientation so it can be restored on dismiss
            if(restoreOriginalOrientation && originalOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                // Example: a phone held upright with the flag set records
                // SCREEN_ORIENTATION_PORTRAIT; any other configuration value leaves the record
                // UNSPECIFIED, which is then what closing requests.
                when (activity.resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Configuration.ORIENTATION_LANDSCAPE -> originalOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }

            // Lets the system pick the orientation while the dialog is up, so the video can turn
            // to landscape.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            dialog.setOnDismissListener(null)
            dialog.setDismissMessage(null)

            return dialog
        }

        return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        dialog?.window?.setDimAmount(0.0f);
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // When created by VideoWebChromeClient, this runs the CustomViewCallback so the WebView
        // learns full-screen has ended.
        dismissListener?.run()
    }

    // Back and outside touches close the dialog without dismiss(), so the orientation is restored here.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        restoreOrientation()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()

        restoreOrientation()
    }

    private fun restoreOrientation() {
        if(restoreOriginalOrientation) {
            activity?.requestedOrientation = originalOrientation
        }

        // Reset even when the flag is false, clearing a value left by another instance.
        originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Detaches dismiss handling from the dialog when the instance is retained.
     */
    override fun onDestroyView() {
        // Clearing these before super.onDestroyView, which dismisses the dialog, keeps that
        // teardown from reaching onDismiss and running dismissListener while the retained fragment
        // lives on.
        if (retainInstance && dialog != null) {
            dialog!!.setDismissMessage(null)
            dialog!!.setOnDismissListener(null)
        }
        super.onDestroyView()
    }



    override fun dismiss() {
        super.dismiss()

        if(restoreOriginalOrientation) {
            activity?.requestedOrientation = originalOrientation
        }

        originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
