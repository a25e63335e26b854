/*
 * Loads typefaces from the app's assets and caches them by asset path behind one lock, so a path
 * that loaded once is never read from assets again.
 */
package com.ralsabex.nativecore;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
	private static final String TAG = "Typefaces";
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(c.getAssets(),
							assetPath);
					cache.put(assetPath, t);
				} catch (Exception e) {
					Log.e(TAG, String.format("Could not get typeface %s, %s",
							assetPath, e.getMessage()));
					// Nothing is cached on failure, so a later call for the same path tries the
					// load again.
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
