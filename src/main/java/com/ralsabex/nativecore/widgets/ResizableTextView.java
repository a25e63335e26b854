/*
 * TextView whose size is its base size multiplied by a zoom factor stored in default shared
 * preferences. scaleUp and scaleDown change the factor by 0.12 and send a local broadcast, so
 * every attached instance rescales. Views listen for that broadcast only while attached to a
 * window.
 */
package com.ralsabex.nativecore.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ResizableTextView extends TextView {

    private static final String PREF_ZOOM = "resizable_text_view_zoom";
    private static final float STEP = 0.12f;
    private static final String ACTION_REFRESH = "intent_action_refresh";

    private float initialSize;
    private BroadcastReceiver receiver;


    public ResizableTextView(Context context) {
        super(context);
        init(null);
    }

    public ResizableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ResizableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
                new IntentFilter(ACTION_REFRESH));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }


    private void init(@Nullable AttributeSet attrs) {
        // Takes the size set by the superclass constructor, including XML attributes, as the base.
        // refresh always multiplies this base and never the current size, so repeated refreshes do
        // not compound.
        initialSize = getTextSize();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits the receiver to this action, so this check only
                // matters if the receiver is registered with another filter.
                if (!intent.getAction().equals(ACTION_REFRESH))
                    return;

                Log.d("DEBUG", "Resizable onReceive");
                refresh();
            }
        };

        refresh();
    }


    /**
     * Does not rescale by itself. The new base takes effect at the next refresh.
     */
    public void setInitialSize(float pixels) {
        initialSize = pixels;
    }


    public void refresh() {
        // Uses pixel units so that density scaling is not applied twice. For example, a zoom of
        // 1.24 on a 20 px base gives 24.8 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getZoom(getContext()) * initialSize);
    }


    public static float getZoom(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(PREF_ZOOM, 1.0f);
    }


    /**
     * Starting at the default, the factor goes 1.0, 1.12, 1.24. This method does not clamp it.
     */
    public static void scaleUp(Context context) {
        float zoom = getZoom(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(PREF_ZOOM, zoom + STEP).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH));
    }


    /**
     * apply updates the in-memory preferences at once, so two quick calls read the new value. For
     * example, 1.12 becomes 1.0 and then 0.88.
     */
    public static void scaleDown(Context context) {
        float zoom = getZoom(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(PREF_ZOOM, zoom - STEP).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH));
    }
}
