/*
 * Switch preference that, like PHPreference, paints each bound row with the prefs_bg color; the
 * switch itself behaves as in SwitchPreferenceCompat.
 */
package com.ixdavio.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.ixdavio.android.R;

public class PHSwitchPreference extends SwitchPreferenceCompat {

	public PHSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public PHSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PHSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PHSwitchPreference(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Applied after the superclass bind and repeated on every bind, since recycled rows move
		// between preferences.
		int color = holder.itemView.getContext().getResources().getColor(R.color.prefs_bg);
		holder.itemView.setBackgroundColor(color);
	}

}
