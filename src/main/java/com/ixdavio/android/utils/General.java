package com.ixdavio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdavio.android.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;

public class General {

    /**
     * Builds a label from the last path segment, e.g. "api/ultimas-noticias" gives "Ultimas
     * noticias". Trailing slashes are dropped by split, so "a/b/" uses "b".
     */
    public static String getSectionLabelFromApiName(Context context, String apiName) {
        String label = "";
        try {
            String[] sections = apiName.split("/");
            String section = sections[sections.length - 1];
            String[] labels = section.split("-");
            for (int i = 0; i < labels.length; i++) {
                String lowercase = labels[i].toLowerCase();
                if (i == 0) {
                    // An empty segment throws here, so null or empty input falls back to the news
                    // label.
                    label += labels[i].substring(0, 1).toUpperCase() + lowercase.substring(1);
                } else {
                    label += " " + lowercase;
                }
            }
            // The match leaves out the leading letter so it hits both "Fotogalerias" and
            // "fotogalerias", e.g. "fotogalerias" becomes "Fotos".
            label = label.replace("otogalerias", "otos");
        } catch (Exception e) {
            e.printStackTrace();
            label = context.getString(R.string.menu_item_news);
        }

        return label;
    }

    public static void resetListImageView(ImageView imageView) {
        General.resetListImageView(imageView, R.color.placeholder_bg);
    }
    /**
     * Here color is a resource id passed to setBackgroundResource, not a color value.
     */
    public static void resetListImageView(ImageView imageView, int color) {
        imageView.setBackgroundResource(color);
        imageView.setImageResource(R.drawable.placeholder_img);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public static int getAndroidContentHeight(Activity activity) {
        Point size = new Point();
        Window window = activity.getWindow();
        WindowManager wm = window.getWindowManager();
        wm.getDefaultDisplay().getSize(size);

        // Before the first layout pass the content view reports a height of 0. The display height
        // is used only when the view is not found.
        View androidContent = window.getDecorView().findViewById(android.R.id.content);
        if (androidContent != null) {
            return androidContent.getHeight();
        }

        return size.y;
    }


    /* Helper hash functions */
    public static String computeMD5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so non-ASCII input hashes as those
            // bytes.
            md.update(input.getBytes());

            StringBuilder sb = new StringBuilder();

            for (byte b : md.digest())
                sb.append(Integer.toHexString(b & 0xFF));

            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string when MD5 is unavailable, so callers cannot tell this apart
            // from a hash by type alone.
            return "";
        }
    }
    /**
     * Remove spaces and symbols and normalize String
     * @param param String input
     * @return String remove/normalize param
     */
    public static String replaceSymbolsAndNormalizeString(String param) {
        // Removes space, dot, comma, hyphen, slash, plus, colon, semicolon and underscore, e.g.
        // "Fútbol-Club" gives "FútbolClub" before normalizing.
        param = param.replaceAll(" |\\.|,|\\-|\\/|\\+|:|;|_", "");
        return normalizeString(param);
    }
    public static String normalizeString(String a) {
        // NFKD splits accented letters into a base letter plus combining marks, so "ú" becomes "u"
        // once the marks are dropped below.
        String normalizedStr = Normalizer.normalize(a, Normalizer.Form.NFKD);
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < normalizedStr.length(); i++) {
            // Any character with no ASCII decomposition is removed entirely, not replaced.
            if (normalizedStr.charAt(i) < 128) {
                str.append(normalizedStr.charAt(i));
            }
        }
        return str.toString();
    }


    /**
     * Add ripple effect to view and make it clickable
     *
     * @param target The view to add the ripple effect
     * @param rippleColorId The ripple color
     * @param bgColorId The background color for the view
     */
    public static void addRipple(View target, int rippleColorId, int bgColorId) {
        // make the target clickable
        target.setClickable(true);

        // Add ripple effect to your target view
        target.setBackground(new RippleDrawable(
                // ColorStateList: Create a new ColorStateList for your ripple
                ColorStateList.valueOf(rippleColorId),
                // Set the background view
                new ColorDrawable(bgColorId),
                // Set the ripple mask to null
                null
        ));
    }

    /**
     * Returns 1.0 when no scale has been stored yet.
     */
    public static float getFontScalingFactor(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat("news_text_size", 1.0f);
    }

    public static void updateFontScalingFactor(Context context, float newScalingFactor) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes in the background; the new value is readable from preferences right away.
        preferences.edit().putFloat("news_text_size", newScalingFactor).apply();
    }

    public static boolean isValidRecommendation(String link) {

        /*
        * Links from other sites are always valid; links from the own site
        * only when they are:
        *  > Nota
        *  > Fotogalería
        *  > Video
        */
        return !link.contains("newsportal.example") || link.contains("/notas/") ||
                link.contains("/fotogalerias/") || link.contains("/videos/");
    }
}
