package com.ixdavio.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ixdavio.android.R;

public class AboutOtherFragment extends Fragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_other, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views exist by now because onCreateView has already returned the inflated layout, so
        // getView() is non-null.
        int[] clickIds = new int[] {
                R.id.end,
                R.id.epaper
        };

        for (int id : clickIds) {
            getView().findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.end: {
                goToApp("com.elnuevodia.androidapplication");
                new AnalyticsWrapper(view.getContext()).event("Other_Apps", "App", "El Nuevo Día");

            } break;
            case R.id.epaper: {
                goToApp("com.newspaperdirect.elnuevodiaandroid");
                new AnalyticsWrapper(view.getContext()).event("Other_Apps", "App", "ePaper");
            } break;
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launch
     * activity; in that case the store page is opened through a chooser with no title.
     */
    private void goToApp(String packageId) {
        Intent myAppIntent = getActivity()
                .getPackageManager()
                .getLaunchIntentForPackage(packageId);

        if (myAppIntent != null) {
            startActivity(myAppIntent);
        } else {
            myAppIntent = Intent.createChooser(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)), null);
            startActivity(myAppIntent);
        }
    }
}
