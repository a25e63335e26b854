/*
 * Base for adapters that scale row text by one factor, which starts at 1 and can be reloaded from
 * stored settings through General. setTextSize maps one of three levels to 1, 1.2 or 1.5, saves
 * it, logs an analytics event and rebinds every row, and getTextSize maps the factor back to a
 * level.
 */
package com.ixdavio.android.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ixdavio.android.utils.General;

public abstract class FontScalingAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TEXT_SIZE_NORMAL = 1;
    public static final int TEXT_SIZE_BIG = 2;
    public static final int TEXT_SIZE_BIGGEST = 3;

    protected float mFontScalingFactor = 1;

    protected void refreshFontScalingValue(Context context) {
        mFontScalingFactor = General.getFontScalingFactor(context);
    }

    /**
     * An unknown size leaves the factor as it was, but it is still logged, saved and followed by a
     * full rebind.
     */
    public void setTextSize(Context context, int size) {
        switch (size) {
            case TEXT_SIZE_NORMAL:
                mFontScalingFactor = 1;
                break;
            case TEXT_SIZE_BIG:
                mFontScalingFactor = 1.2f;
                break;
            case TEXT_SIZE_BIGGEST:
                mFontScalingFactor = 1.5F;
        }

        String scalingLabel = String.format("%.2f", mFontScalingFactor);
        new AnalyticsWrapper(context).event("Font_Size", "Size", scalingLabel);
        General.updateFontScalingFactor(context, mFontScalingFactor);
        notifyDataSetChanged();
    }

    /**
     * Exact float comparison holds because the factor is set from these same literals; any other
     * value, such as one read by refreshFontScalingValue, reports NORMAL.
     */
    public int getTextSize() {
        if (mFontScalingFactor == 1.2f)
            return TEXT_SIZE_BIG;
        else if (mFontScalingFactor == 1.5F)
            return TEXT_SIZE_BIGGEST;
        else
            return TEXT_SIZE_NORMAL;
    }
}
