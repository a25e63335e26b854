/*
 * Snaps a horizontally scrolling RecyclerView to whole item positions. onScrolled adds up the
 * scroll offset. When scrolling goes idle, onScrollStateChanged rounds that offset to the nearest
 * item index and smooth-scrolls by the remaining distance. The item width is measured once from
 * the first child and then cached. At most one correction runs per second.
 */
package com.ixdavio.android.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper class for send to mid scrolled position on scrolling recyclerview View
 */
public class RecyclerViewScrollSticky extends RecyclerView.OnScrollListener {

    /**
     * Total horizontal pixels scrolled; stays accurate only if every onScrolled call reaches this
     * listener.
     */
    private int mAbsScrollX = 0;
    private boolean mForceScrolling = false;
    /**
     * -1 means not yet measured.
     */
    private int mItemWidth = -1;
    private int mActualPos = 0;
    private long mLastCorrection = 0;
    private static final long CORRECTION_THRESHOLD = 1000;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mAbsScrollX += dx;
    }

    @Override
    public synchronized void onScrollStateChanged(RecyclerView rv, int state) {
        super.onScrollStateChanged(rv, state);

        if (state == RecyclerView.SCROLL_STATE_IDLE && !mForceScrolling) {
            final long ct = System.currentTimeMillis();
            final long dt = ct - mLastCorrection;

            // Idle events within 1000 ms of the last correction are ignored, including the idle
            // state that follows the snap scroll itself.
            if (dt < CORRECTION_THRESHOLD)
                return;


            mLastCorrection = ct;

            // If there is no child yet, this returns with the width unmeasured, but
            // mLastCorrection is already set.
            if (mItemWidth < 1) {
                final View mostLeft = rv.getChildAt(0);
                if (mostLeft == null)
                    return;

                mItemWidth = mostLeft.getWidth();
                try {
                    // Margins are added when the layout params are MarginLayoutParams; otherwise
                    // the cast fails and the bare width is kept.
                    mItemWidth += ((ViewGroup.MarginLayoutParams)mostLeft.getLayoutParams()).rightMargin;
                    mItemWidth += ((ViewGroup.MarginLayoutParams)mostLeft.getLayoutParams()).leftMargin;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // E.g. 1200 px scrolled with items 320 px wide gives round(1200 / 320) = 4.
            final int newPos = Math.round((float)mAbsScrollX / (float)mItemWidth);

            if (newPos == mActualPos)
                return;

            mForceScrolling = true;
            mActualPos = newPos;
            // With 1200 px scrolled and 320 px items, the index is 4, so x = 1280 - 1200 = 80 px
            // forward; a negative x scrolls back.
            int x = mItemWidth * newPos - mAbsScrollX;

            rv.smoothScrollBy(x, 0);
            mForceScrolling = false;
        }
    }
}
