/*
 * Plain preference whose only change is to paint each bound row with the prefs_bg color.
 */
package com.ixdavio.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.ixdavio.android.R;

public class PHPreference extends Preference {

	public PHPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public PHPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PHPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PHPreference(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Set on every bind because RecyclerView reuses row views, so a recycled row would
		// otherwise keep whatever background it had before.
		int color = holder.itemView.getContext().getResources().getColor(R.color.prefs_bg);
		holder.itemView.setBackgroundColor(color);
	}

}
