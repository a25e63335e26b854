/*
 * Draws the theme's list divider after each child of a RecyclerView, below each item for a
 * vertical list or to its right for a horizontal one. The constructor reads the divider drawable
 * from the context's theme and validates the orientation through setOrientation. getItemOffsets
 * reserves a gap the size of the divider's intrinsic height or width, and onDraw paints the
 * divider into that gap with the matching draw method.
 */
package com.ixdavio.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A one-element attribute array, so the styled attributes hold the theme's listDivider at
     * index 0.
     */
    private static final int[] ATTRS = {android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The drawable is read before the TypedArray is recycled, because the array must not be
        // used after recycling.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 pass, so onDraw's else branch can only mean HORIZONTAL_LIST.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The divider starts below the child's bottom margin and follows its rounded Y
            // translation, so it moves with animated items; e.g. bottom 200, margin 8, translation
            // 2.4 gives top 210.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Same placement as drawVertical on the X axis: right edge plus right margin plus
            // rounded X translation.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {

        // The offset goes on the bottom or right side, matching where drawVertical and
        // drawHorizontal paint, so dividers never overlap items.
        if(mOrientation == VERTICAL_LIST)
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        else
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
    }
}
