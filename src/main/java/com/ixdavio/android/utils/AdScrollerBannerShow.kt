/*
 * Collapses a banner view while a given adapter position is on screen and restores it once that
 * position scrolls out. Each scroll event compares the adapter's adRevealPos with the visible
 * range and may start a 200 ms height animation on the banner. The hidden flag stops the same
 * animation from restarting. The animating flag makes scroll events be ignored until the running
 * animation ends.
 */
package com.ixdavio.android.utils

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.animations.LayoutScaleAnimation

class AdScrollerBannerShow(
    val adapter: AdScrollerHelper.Adapter,
    val adBannerLayout: View
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) { }

    /**
     * Largest banner height measured so far. Keeping the maximum means that measuring the
     * collapsed banner does not replace the height to restore.
     */
    var bannerH: Int = 0
    var hidden = false
    var animating = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        if (animating) {
            return
        }

        val adRevealPos = adapter.adRevealPos

        // A negative position turns the behaviour off.
        if (adRevealPos < 0) {
            return
        }

        // The cast requires the list to use a LinearLayoutManager.
        val lm = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = lm.findFirstVisibleItemPosition()
        val lastVisible = lm.findLastVisibleItemPosition()
        val bannerH = adBannerLayout.height

        if (this.bannerH < bannerH) {
            this.bannerH = bannerH
        }

        // Example: with visible items 3..8 and adRevealPos 5, the banner is hidden. After
        // scrolling to items 9..14, it is shown again at the recorded height.
        if (adRevealPos in firstVisible..lastVisible && !hidden) {

            animating = true
            val anim = LayoutScaleAnimation(adBannerLayout)
            anim.setParams(this.bannerH, 0)
            anim.duration = 200
            anim.interpolator = DecelerateInterpolator()
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) { }
                override fun onAnimationStart(animation: Animation) { }
                override fun onAnimationEnd(animation: Animation) {
                    animating = false
                }
            })

            adBannerLayout.startAnimation(anim)
            hidden = true
        }
        else if ((adRevealPos < firstVisible || adRevealPos > lastVisible) && hidden) {

            animating = true
            val anim = LayoutScaleAnimation(adBannerLayout)
            anim.setParams(0, this.bannerH)
            anim.duration = 200
            anim.interpolator = AccelerateInterpolator()
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) { }
                override fun onAnimationStart(animation: Animation) { }
                override fun onAnimationEnd(animation: Animation) {
                    animating = false
                }
            })

            adBannerLayout.startAnimation(anim)
            hidden = false
        }
    }

}
