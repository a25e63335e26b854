/*
 * Preference row that shows the signed-in user's name with a logout link, or a login prompt when
 * nobody is signed in. It keeps the bound title and logout views in fields so that refresh can
 * update them. refresh runs from the User.current lookup on each bind and from status changes that
 * arrive through onChange while the row is registered. Tapping the title opens an account screen
 * set, but only after setFragmentManager has supplied a manager, and logout asks for confirmation
 * first.
 */
package com.ixdavio.android.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceViewHolder;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ralsabex.nativecore.User;
import com.ixdavio.android.R;

public class LoginPreference extends PHPreference implements User.StatusListener {

	private TextView title;

	private TextView logout;

	private FragmentManager fm;

	public LoginPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public LoginPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public LoginPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginPreference(Context context) {
		super(context);
		init();
	}

	private void init() {
		setLayoutResource(R.layout.preferences_item_login);
	}

	@Override
	public void onAttached() {
		super.onAttached();
		// Registered while the row is in a shown screen; removed when the screen lets it go
		// (onDetached) or the row is removed (onPrepareForRemoval).
		User.addStatusListener(this);
	}

	@Override
	public void onDetached() {
		super.onDetached();
		User.removeStatusListener(this);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Kept for refresh and the click handlers; until the first bind, title is null and refresh
		// does nothing.
		title = (TextView) holder.findViewById(R.id.title);
		logout = (TextView) holder.findViewById(R.id.logout);

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Hides the link and shows "..." at once, before the logout call runs.
						logout.setVisibility(View.GONE);
						title.setText("...");
						new User(v.getContext()).logout();
						dialog.dismiss();
					}
				};
				DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				};
				new AlertDialog.Builder(v.getContext(), R.style.DialogTheme)
						.setTitle(R.string.prefs_logout)
						.setMessage(R.string.prefs_logout_prompt)
						.setPositiveButton(R.string.prefs_logout_yes, onYes)
						.setNegativeButton(R.string.prefs_logout_no, onNo)
						.show();
			}
		});

		User.current(account -> {
			refresh(account);
			return null;
		});
	}

	@Override
	public void onPrepareForRemoval() {
		super.onPrepareForRemoval();
		// Clearing fm turns off title clicks, because the handler returns early when it is null.
		fm = null;
		User.removeStatusListener(this);
	}

	public void setFragmentManager(FragmentManager fm) {
		this.fm = fm;
	}

	private void refresh(User.Account account) {
		if (title == null) {
			return;
		}

		if (account != null) {
			logout.setVisibility(View.VISIBLE);
			title.setTextColor(
				getContext().getResources().getColor(
					R.color.text_primary
				)
			);
			// Without a profile the title keeps whatever text it already had; only its color
			// changes.
			if (account.getProfile() != null) {
				final String firstName = account.getProfile().getFirstName();
				final String lastName = account.getProfile().getLastName();
				title.setText(String.format("%s %s", firstName, lastName));
			}
		} else {
			logout.setVisibility(View.GONE);
			title.setText(R.string.prefs_login);
			title.setTextColor(
				getContext().getResources().getColor(
					R.color.text_primary
				)
			);
		}

		// Set again on every refresh, replacing the previous handler.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// fm is used only as a gate here and is never passed on.
				if (fm == null) {
					return;
				}
				User.current(user -> {
					boolean loggedIn = user != null;
					if (!loggedIn) {
						title.setText("...");
					}
					// Signed-in users get the update screen set and everyone else gets the login
					// one, after the title shows "...".
					final String screenSet = loggedIn ?
						"gigya-update-screen" :
						"gigya-login-screen";
					new User(view.getContext()).screenSet(
						screenSet,
						"android.news-app.example",
						null
					);
					// Both events are logged with type Login whether or not the user was already
					// signed in.
					AnalyticsWrapper a = new AnalyticsWrapper(view.getContext());
					a.event("Gigya_Auth", "Origin", "Preferences");
					a.event("Gigya_Auth", "Type", "Login");
					return null;
				});
			}
		});
	}

	@Override
	public void onChange(User.Account account) {
		refresh(account);
	}

}
