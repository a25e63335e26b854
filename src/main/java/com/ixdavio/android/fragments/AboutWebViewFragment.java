/*
 * Loads a bundled HTML page into a WebView with JavaScript enabled, and exposes AboutInterface to
 * the page as "About" so its script can ask for the version text and the night-mode state. The
 * WebView is set up in onViewCreated before onActivityCreated first fills it. Showing the fragment
 * again reloads the page, and hiding it blanks the view.
 */
package com.ixdavio.android.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ixdavio.android.PrimeraHoraApp;
import com.ixdavio.android.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class AboutWebViewFragment extends Fragment{

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_about_webview, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = view.findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.addJavascriptInterface(new AboutInterface(), "About");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshUI();
    }

    /**
     * Reads the raw resource line by line and re-joins the lines with "\n", because readLine drops
     * the line terminators. Any exception is printed and the WebView keeps whatever it showed
     * before.
     */
    private void refreshUI() {
        try {
            InputStream in          = getContext().getResources().openRawResource(R.raw.about_this);

            BufferedReader buff     = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder   = new StringBuilder();
            String html             = null;
            String line             = buff.readLine();

            while (line != null) {
                builder.append(line).append("\n");
                line = buff.readLine();
            }
            html = builder.toString();

            // The base URL gives relative references in the page a host to resolve against.
            mWebView.loadDataWithBaseURL("https://newsportal.example", html, "text/html", "utf-8", null);
            buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The null check covers visibility changes that arrive before onViewCreated has found the
        // WebView.
        if (!hidden && mWebView != null) {
            refreshUI();
        } else if (hidden && mWebView != null) {
            // Blanking the page while hidden drops its content until it is shown again.
            mWebView.loadUrl("about:blank");
        }
    }

    public class AboutInterface {

        @JavascriptInterface
        public String getVersionName() {
            try {
                // Calendar.MONTH is zero-based, so it indexes the months array directly; for
                // example, March gives index 2.
                String[] months = getResources().getStringArray(R.array.months);

                Context ctx   = getActivity();
                PackageInfo pInfo       = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

                Calendar c              = Calendar.getInstance();
                c.setTimeInMillis(pInfo.lastUpdateTime);

                // The template receives the version name, the first three letters of the month
                // name, then the day and year of the last install or update.
                return String.format(ctx.getString(R.string.about_version_tmpl),
                        pInfo.versionName,
                        months[c.get(Calendar.MONTH)].substring(0, 3),
                        c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.YEAR));
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            // Any failure, such as a null activity or a month name shorter than three characters,
            // yields an empty string for the page to show.
            return "";
        }

        @JavascriptInterface
        public boolean isNightModeEnabled()
        {
            return PrimeraHoraApp.isNightModeEnabled(getActivity());
        }
    }
}
