/*
 * View holder for the recommendation list header; on creation it sets the title text to the
 * Rude-Book.otf typeface from Typefaces.
 */
package com.ixdavio.android.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsabex.nativecore.Typefaces;
import com.ixdavio.android.R;

public class InternalRecommendationHeaderVH extends RecyclerView.ViewHolder {

	public InternalRecommendationHeaderVH(View view) {
		super(view);
		((TextView) view.findViewById(R.id.title)).setTypeface(Typefaces.get(
				view.getContext(), "Rude-Book.otf"
		));
	}

}
