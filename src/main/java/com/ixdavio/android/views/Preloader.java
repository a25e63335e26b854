/*
 * Title-less progress dialog built from R.layout.preloader that cannot be cancelled. A back press
 * is passed to the owning activity and then closes the dialog. This happens only when the dialog's
 * context is a ContextThemeWrapper around an Activity; otherwise back does nothing.
 */
package com.ixdavio.android.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.Window;

import com.ixdavio.android.R;

public class Preloader extends Dialog {

	public Preloader(Activity activity) {
		super(activity);
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preloader);
	}

	@Override
	public void onBackPressed() {
		boolean feedback = getContext() instanceof ContextThemeWrapper;
		if (feedback) {
			ContextThemeWrapper c = (ContextThemeWrapper) getContext();
			feedback = c.getBaseContext() instanceof Activity;
			if (feedback) {
				((Activity) c.getBaseContext()).onBackPressed();
				dismiss();
			}
		}
	}

}
