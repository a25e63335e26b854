/*
 * Tracks whether this layout is on screen by checking getGlobalVisibleRect on every scroll of its
 * view tree, and reports its height after each layout pass. The scroll listener is attached at
 * construction and must be removed through onDestroyView, which also drops both callbacks. A
 * visibility listener gets one first-time-visible event, then became-visible and became-invisible
 * events as the layout enters and leaves the screen.
 */
package landaZo.core.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import landaZo.common.SpotLayoutListener

internal class PreConversationLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var isFirstTimeLayoutShown = false
    private var hasPreConversationShown = false

    private var layoutVisibilityListener: PreConversationVisibilityListener? = null
    private var spotLayoutListener: SpotLayoutListener? = null

    /**
     * The first branch handles the first appearance and also sets hasPreConversationShown, so the
     * second branch only fires on later returns to the screen and the third fires once each time
     * the layout leaves it.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        when {
            !isFirstTimeLayoutShown && getGlobalVisibleRect(Rect()) -> {
                layoutVisibilityListener?.onPreConversationFirstTimeVisible()
                isFirstTimeLayoutShown = getGlobalVisibleRect(Rect())
                hasPreConversationShown = getGlobalVisibleRect(Rect())
            }
            !hasPreConversationShown && getGlobalVisibleRect(Rect()) -> {
                layoutVisibilityListener?.onPreConversationBecameVisible()
                hasPreConversationShown = getGlobalVisibleRect(Rect())
            }
            hasPreConversationShown && !getGlobalVisibleRect(Rect()) -> {
                layoutVisibilityListener?.onPreConversationBecomeInvisible()
                hasPreConversationShown = getGlobalVisibleRect(Rect())
            }
        }
    }

    init {
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    fun onFirstTimeVisibleForUserListener(listener: PreConversationVisibilityListener) {
        this.layoutVisibilityListener = listener
    }

    fun registerSpotLayoutListener(listener: SpotLayoutListener) {
        spotLayoutListener = listener
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Reports the height on every layout pass, not only when the size changed.
        spotLayoutListener?.heightDidChange(height)
    }

    fun onDestroyView() {
        layoutVisibilityListener = null
        spotLayoutListener = null
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
    }

    val isPreConversationShown: Boolean
        get() = hasPreConversationShown
}
