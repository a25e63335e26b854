/*
 * Animates a view's layout height between two values by rewriting its layout params on each frame
 * and requesting layout. setParams must set the range before the animation starts, or both fields
 * stay 0 and the view is held at height 0.
 */
package com.ralsabex.nativecore.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LayoutScaleAnimation extends Animation {
    private int startHeight;
    private int deltaHeight; // distance between start and end height
    private View view;

    public LayoutScaleAnimation(View view) {
        this.view = view;
    }

    /**
     * With start 100 and end 300 the delta is 200, so at interpolatedTime 0.5 the height is 100 +
     * 200 × 0.5 = 200; the int cast drops any fraction.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // new calculated height = start height + (distance x currentStep)
        float newHeight = startHeight + deltaHeight * interpolatedTime;

        // change view height
        view.getLayoutParams().height = (int) newHeight;
        view.requestLayout();
    }

    public void setParams(int startHeight, int endHeight){
        this.startHeight = startHeight;
        deltaHeight = endHeight - this.startHeight;
    }

    /**
     * Queues one last layout pass on the view and then drops the reference to it.
     */
    @Override
    public void finalize(){
        if (view != null){
            View v = view;

            view.post(new Runnable() { public void run() {
            v.requestLayout();
            } });

            view = null;
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
