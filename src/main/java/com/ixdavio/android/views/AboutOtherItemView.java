/*
 * Builds a row that shows two images, a logo and a picture, taken from the XML attributes of the
 * AboutOtherItemView styleable. Each constructor calls init, which reads both drawables, inflates
 * the row layout and adds it as this view's child.
 */
package com.ixdavio.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdavio.android.R;

public class AboutOtherItemView extends RelativeLayout {

	public AboutOtherItemView(Context context) {
		super(context);
		init(null);
	}

	public AboutOtherItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AboutOtherItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(21)
	public AboutOtherItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		Drawable logo, pic;

		// With null attrs, as from the one-argument constructor, no values are found, so both
		// drawables come back null and the images stay empty.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(
			attrs, R.styleable.AboutOtherItemView, 0, 0
		);

		try {
			// styleable indices: 0 = logo, 1 = pic
			logo = a.getDrawable(0);
			pic = a.getDrawable(1);
		} finally {
			a.recycle();
		}

		// Inflated with attachToRoot false so that the addView call below attaches it exactly
		// once.
		View view = LayoutInflater.from(getContext()).inflate(
			R.layout.prefs_other_apps, this, false
		);

		ImageView pic_img = view.findViewById(R.id.pic);
		ImageView logo_img = view.findViewById(R.id.logo);

		pic_img.setImageDrawable(pic);
		logo_img.setImageDrawable(logo);

		addView(view);
	}

}
