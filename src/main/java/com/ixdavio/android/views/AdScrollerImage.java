/*
 * WebView that shows an HTML snippet placed into a template read from a raw resource, with a
 * transparent background and JavaScript enabled. setImage installs a client before loading so the
 * page-finish event is seen. Once the page reports a content height, the listener receives the
 * view's width and a pixel height reduced by the main screen's app bar.
 */
package com.ixdavio.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdavio.android.R;
import com.ixdavio.android.activities.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdScrollerImage extends WebView {

	public AdScrollerImage(Context context) {
		super(context);
		init(null);
	}

	public AdScrollerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AdScrollerImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(21)
	public AdScrollerImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * If reading or formatting the template fails, the listener gets (0, 0) and nothing is loaded;
	 * a null listener gets no callbacks.
	 */
	public void setImage(String raw, final OnLoadListener listener) {
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					final WebView web = view;
					final float density = getContext().getResources().getDisplayMetrics().density;
					new Runnable() {

						private int runCount = 0;

						@Override
						public void run() {
							runCount++;
							int htmlHeight = web.getContentHeight();
							// Polls every 250 ms while the height is under 2; the tenth run goes
							// on regardless, so waiting stops after nine delays, about 2.25 s.
							if (htmlHeight < 2 && runCount < 10) {
								// webview still loading
								web.postDelayed(this, 250);
								return;
							}
							// Converts CSS pixels to device pixels with rounding: 300 at density
							// 2.5 gives 750.5, then 750. If the app bar lookup throws, this
							// unadjusted height is kept.
							int fullHeight = (int) (htmlHeight * density + 0.5f);
							try {
								fullHeight = fullHeight - Main.fromContext(web.getContext()).findViewById(R.id.app_bar_layout).getHeight();
							} catch (Exception e) {
								e.printStackTrace();
							}
							listener.onLoad(web.getWidth(), fullHeight);
						}

					}.run();
				}
			}

		});

		try {
			String html = String.format(getHtmlTmpl(), raw);
			loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onLoad(0, 0);
			}
		}
	}

	/**
	 * Every line gets a trailing newline, so the text ends with one even if the resource does not.
	 */
	private String getHtmlTmpl() throws IOException {
		InputStream inputStream = getResources().openRawResource(R.raw.ad_scroller_image);
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuilder sb = new StringBuilder();
		while ((line = rd.readLine()) != null) {
			sb.append(line).append("\n");
		}
		rd.close();
		return sb.toString();
	}

	public interface OnLoadListener {

		void onLoad(int width, int height);

	}

}
