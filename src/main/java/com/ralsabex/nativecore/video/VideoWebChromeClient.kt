/*
 * Turns a page's full-screen request into a VideoDialog shown under VideoWebView.DIALOG_TAG, whose
 * dismissal reports back through the CustomViewCallback. onHideCustomView closes that dialog,
 * drops the reference and then runs onHideCallback.
 */
package com.ralsabex.nativecore.video

import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import androidx.fragment.app.FragmentManager

open class VideoWebChromeClient(
        val fm: FragmentManager
) : WebChromeClient() {
    var dialog: VideoDialog? = null
    var onHideCallback: (() -> Unit)? = null
    var restoreOriginalOrientation = false

    override fun onShowCustomView(v: View, c: CustomViewCallback) {
        super.onShowCustomView(v, c)

        dialog = VideoDialog().apply {
            contentView = v.apply { setBackgroundColor(Color.BLACK) }
            setOnDismissListener(Runnable {
                c.onCustomViewHidden()
            })

            // Copied per dialog, so changing this flag affects only the next full-screen request.
            restoreOriginalOrientation = this@VideoWebChromeClient.restoreOriginalOrientation

            show(fm, VideoWebView.DIALOG_TAG)
        }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()

        dialog?.let {
            it.dismissAllowingStateLoss()
            dialog = null
        }

        onHideCallback?.invoke()
    }
}
