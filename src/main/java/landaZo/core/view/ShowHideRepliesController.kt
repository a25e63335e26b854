/*
 * Sets up the show or hide replies control of one comment row once, at construction, from the
 * comment's paging and hidden-reply flags. It then passes taps to one of three callbacks. The init
 * block resets the progress bar, arrow and text, picks a label and arrow icon, and records a
 * VisibilityState. onClick reads that state to choose between showMoreReplies, hideReplies and
 * showHiddenContent. Root comments, which have an empty parentId, count two replies as shown by
 * default, and replies count none.
 */
package landaZo.core.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import landaZo.core.R
import landaZo.core.domain.model.Comment
import landaZo.core.utils.changeProgressColorDynamically

private typealias OnClickListener = () -> Unit

internal class ShowHideRepliesController(
        private val view: View,
        private val comment: Comment,
        private val isRepliesIgnoring: Boolean,
        private val brandColor: Int,
        val showMoreReplies: OnClickListener,
        val hideReplies: OnClickListener,
        val showHiddenContent: OnClickListener
) {
    enum class VisibilityState {
        VIEW, HIDE, VIEW_HIDDEN
    }

    /**
     * Assigned only in the two visible branches of init; when the control is GONE it stays unset,
     * and reading an unset lateinit throws.
     */
    private lateinit var state: VisibilityState

    companion object {
        const val ROOT_COMMENT_DEFAULT_REPLIES_COUNT = 2
        const val REPLY_COMMENT_DEFAULT_REPLIES_COUNT = 0
    }

    init {
        view.visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.landazo_core_replies_progress).visibility = View.GONE
        view.findViewById<ImageView>(R.id.landazo_core_arrow).visibility = View.GONE
        view.findViewById<TextView>(R.id.landazo_core_view_more_replies).visibility = View.VISIBLE
        // This baseline decides whether there are loaded replies beyond the default that can be
        // hidden.
        val defaultRepliesCount = if (comment.parentId.isNullOrEmpty()) ROOT_COMMENT_DEFAULT_REPLIES_COUNT else REPLY_COMMENT_DEFAULT_REPLIES_COUNT

        when {
            isRepliesIgnoring -> // ignore showing "view more replies" and "hide replies" components
                view.visibility = View.GONE
            comment.hasNext || comment.wasSomeRepliesHiden -> { // more replies to show
                view.findViewById<TextView>(R.id.landazo_core_view_more_replies).text = getViewMoreRepliesText(comment, defaultRepliesCount)
                view.findViewById<ImageView>(R.id.landazo_core_arrow).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.landazo_core_arrow).setImageResource(R.drawable.landazo_core_ic_arrow_view)
                state = if (comment.wasSomeRepliesHiden) VisibilityState.VIEW_HIDDEN else VisibilityState.VIEW
            }
            // Example: a root comment with no more pages, 3 loaded replies and nothing hidden
            // gives 3 > 2, so the control offers to hide, and 3 - 2 = 1 picks the singular string.
            !comment.hasNext && (comment.commentRepliesSize > defaultRepliesCount && !comment.wasSomeRepliesHiden) -> { // hide replies
                view.findViewById<TextView>(R.id.landazo_core_view_more_replies).text =
                        if (comment.parentId.isNullOrEmpty()) {
                            if (comment.commentRepliesSize - defaultRepliesCount <= 1) view.context.getString(R.string.landazo_core_hide_previous_reply)
                            else view.context.getString(R.string.landazo_core_hide_previous_replies)
                        } else if (comment.commentRepliesSize - defaultRepliesCount <= 1) view.context.getString(R.string.landazo_core_hide_reply)
                        else view.context.getString(R.string.landazo_core_hide_replies)

                view.findViewById<ImageView>(R.id.landazo_core_arrow).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.landazo_core_arrow).setImageResource(R.drawable.landazo_core_ic_arrow_hide)
                state = VisibilityState.HIDE
            }
            else -> view.visibility = View.GONE
        }

        // The listener is attached even when the control was set to GONE.
        view.setOnClickListener { onClick() }
    }

    private fun getViewMoreRepliesText(comment: Comment, repliesCountWithoutPagination: Int): String {
        val singleReplyLeft = when {
            // Example: hasNext with totalInnerRepliesCount 5 and 4 reply ids gives 5 - 4 = 1, so
            // the singular string is used; a null repliesIds counts as 0. If this test fails, the
            // hidden-replies test below is still checked.
            comment.hasNext && comment.totalInnerRepliesCount - (comment.repliesIds?.count() ?: 0) <= 1 -> true // has pagination, single reply when the difference between all replies count and shown replies count is <= 1
            comment.wasSomeRepliesHiden && comment.commentRepliesSize - repliesCountWithoutPagination <= 1 -> true // single reply when showed replies count and total replies count difference is <= 1
            else -> false
        }

        return if (comment.parentId.isNullOrEmpty()) view.context.getString(
                if (singleReplyLeft) R.string.landazo_core_view_more_previous_reply
                else R.string.landazo_core_view_more_previous_replies)
        else view.context.getString(if (singleReplyLeft) R.string.landazo_core_view_more_reply else R.string.landazo_core_view_more_replies)
    }

    private fun onClick() {
        when (state) {
            VisibilityState.VIEW -> {
                // VIEW replaces the arrow with a spinner tinted in brandColor and then calls
                // showMoreReplies; the other two states only call their callbacks and leave the UI
                // unchanged.
                view.findViewById<ProgressBar>(R.id.landazo_core_replies_progress).changeProgressColorDynamically(brandColor)
                view.findViewById<ProgressBar>(R.id.landazo_core_replies_progress).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.landazo_core_arrow).visibility = View.GONE
                showMoreReplies()
            }
            VisibilityState.HIDE -> {
                hideReplies()
            }
            VisibilityState.VIEW_HIDDEN -> {
                showHiddenContent()
            }
        }
    }
}
