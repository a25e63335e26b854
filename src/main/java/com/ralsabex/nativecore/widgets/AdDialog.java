/*
 * Full-screen dialog that cannot be cancelled, hosting an ad view supplied by the caller. It shows
 * a per-second countdown and closes when the countdown reaches zero or when the user taps anywhere
 * on it. Callers set the ad view, and optionally the seconds and a dismiss listener, before
 * showing it. The listener runs from onDismiss. A failed normal dismiss is retried with state loss
 * allowed.
 */
package com.ralsabex.nativecore.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ralsabex.nativecore.R;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdDialog extends DialogFragment {

    /**
     * Default countdown length in seconds.
     */
    public static final int AUTO_CLOSE_DEFAULT = 10;
    private int mAutoCloseSecs = AUTO_CLOSE_DEFAULT;

    private View mRoot;
    private TextView mAutoClose;

    private AdManagerAdView mAdView;
    private Runnable mOnDismissListener;


    public void setAdView(AdManagerAdView view) {
        mAdView = view;
    }

    public void setOnDismissListener(Runnable listener) {
        mOnDismissListener = listener;
    }

    public void setAutoCloseSeconds(int seconds) {
        mAutoCloseSecs = seconds;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();
        if (d != null) {
            Window w = d.getWindow();
            // A transparent background with a match-parent layout lets the overlay cover the whole
            // screen.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * If a normal dismiss throws, for example after the host's state has been saved, the dismiss
     * is retried with state loss allowed. A second failure is ignored.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignore) {
            try {
                super.dismissAllowingStateLoss();
            } catch (Exception ignore2) {}
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.run();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.ad_overlay, container, false);
        mAutoClose = mRoot.findViewById(R.id.auto_close);

        ViewGroup ad = mRoot.findViewById(R.id.ad);
        // The ad view must be set through setAdView before the view is created; recreated by the
        // system without it, the dialog has no ad to show and closes.
        if (mAdView == null) {
            dismissAllowingStateLoss();
        } else {
            ad.addView(mAdView);
        }

        bindOverlayAd();
        // Back presses and touches outside do not close the dialog. Only a tap on the root or the
        // end of the countdown closes it.
        setCancelable(false);

        return mRoot;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    private void bindOverlayAd() {

        Runnable close = new Runnable() {

            // Guards against closing twice, since both a tap and the countdown can call close.
            private boolean hasRunned = false;

            @Override
            public void run() {
                if (hasRunned)
                    return;
                hasRunned = true;
                AdDialog.this.dismiss();
            }
        };

        mRoot.setOnClickListener(view -> close.run());

        final String tmpl = getString(R.string.ad_auto_close_tmpl);

        // The first run shows the full count. With 10 seconds, the text shows 10 down to 0, one
        // step per second, and closing happens at 0. The countdown keeps running after a tap, and
        // close does nothing by then. A value of 0 or less closes on the first run.
        mRoot.post(new Runnable() {

            private int calls = 0;

            @Override
            public void run() {
                int secsLeft = mAutoCloseSecs - calls;
                mAutoClose.setText(String.format(tmpl, secsLeft));
                calls++;

                if (secsLeft > 0)
                    mRoot.postDelayed(this, 1000);
                else
                    close.run();
            }
        });
    }
}
