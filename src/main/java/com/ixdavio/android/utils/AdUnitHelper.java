package com.ixdavio.android.utils;

import android.content.Context;

import com.ixdavio.android.R;

public class AdUnitHelper {

    /**
     * Ad Manager unit of a section's ad position, in the form AdNative uses: e.g. section
     * "/Deportes/" and position "app_scroll" give "/NETWORK_CODE/news-site.example/deportes/app_scroll".
     * Unknown or empty sections map to "general", as for the footer units.
     */
    public static String id(Context context, String section, String position) {
        return String.format("/%s/%s/%s/%s",
                context.getString(R.string.key_dfp_unit_id),
                context.getString(R.string.key_dfp_unit_domain),
                Ad.sectionForDfp(section),
                position);
    }
}
