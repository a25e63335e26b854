/*
 * Category row for the preference screen. On each bind it colors its title red. When the row's
 * second child has a left padding, it resets that child's left and right padding to pad.
 */
package com.ixdavio.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.ixdavio.android.R;

public class LabelPreference extends PreferenceCategory {

	/**
	 * Never reassigned here, so the padding applied is 0 on both sides.
	 */
	private int pad = 0;

	public LabelPreference(Context context) {
		super(context);
	}

	public LabelPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabelPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		if (holder.itemView instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) holder.itemView;
			int total = viewGroup.getChildCount();
			// Only a second child is changed; a row with one child, or one that is not a
			// ViewGroup, is left as it is.
			if (total > 1) {
				View view = viewGroup.getChildAt(1);
				if (view.getPaddingLeft() > 0) {
					view.setPadding(
							pad,
							view.getPaddingTop(),
							pad,
							view.getPaddingBottom()
					);
				}
			}
		}

		((TextView) holder.findViewById(android.R.id.title)).setTextColor(
			getContext().getResources().getColor(R.color.red)
		);
	}

}
