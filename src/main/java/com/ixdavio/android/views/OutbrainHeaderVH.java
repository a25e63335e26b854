/*
 * Header view holder for a list of recommended links. It sets the title and label to the
 * Rude-Book.otf typeface and makes the logo open a fixed web page through PrimeraHoraApp.openUrl.
 */
package com.ixdavio.android.views;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsabex.nativecore.Typefaces;
import com.ixdavio.android.PrimeraHoraApp;
import com.ixdavio.android.R;

public class OutbrainHeaderVH extends RecyclerView.ViewHolder {

	public OutbrainHeaderVH(View view) {
		super(view);
		((TextView) view.findViewById(R.id.title)).setTypeface(Typefaces.get(
				view.getContext(), "Rude-Book.otf"
		));
		((TextView) view.findViewById(R.id.label)).setTypeface(Typefaces.get(
				view.getContext(), "Rude-Book.otf"
		));
		view.findViewById(R.id.outbrain_logo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click's own view parameter shadows the constructor's, so the clicked logo's
				// context is used.
				PrimeraHoraApp.openUrl(view.getContext(), Uri.parse(
						"https://www.outbrain.com/what-is/default/en-mobile"
				));
			}
		});
	}

}
