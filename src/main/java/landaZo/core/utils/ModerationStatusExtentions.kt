/*
 * Shows or hides a comment's moderation status strip and the overlay that covers it. Only the
 * comment's owner sees them. Blocked or rejected comments get the rejected icon and message.
 * Unpublished pending or approval-required comments get the pending icon, with a message that
 * depends on strictMode. Every other case hides both views. When the views are shown,
 * setupModerationUi sets the icon, the text and the click handlers, and tints the overlay in dark
 * mode.
 */
package landaZo.core.utils

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import landaZo.common.options.theme.LandaZoThemeParams
import landaZo.core.R
import landaZo.core.domain.appenum.CommentStatus
import landaZo.core.domain.model.Comment

private const val HALF_ALPHA = 128

fun Comment.setupModerationStatusIfNeed(
    currentUserId: String?,
    statusesLayout: ViewGroup,
    statusIcon: ImageView,
    moderationStatusMessage: AppCompatTextView,
    disableCommentLayout: View,
    themeParams: LandaZoThemeParams,
    onRejectedStatusClicked: () -> Unit,
    onPendingStatusClicked: () -> Unit,
    onItemClicked: () -> Unit
) {
    // Branches are tried in order and the first match wins; both visible branches require
    // ownership, so a non-owner always ends in the hiding branch.
    when {
        (status == CommentStatus.BLOCKED || status == CommentStatus.REJECT) && isCommentOwner(currentUserId) -> {
            triggerModerationStatusesVisibility(
                View.VISIBLE,
                statusesLayout,
                disableCommentLayout
            )
            setupModerationUi(
                statusesLayout = statusesLayout,
                statusIconView = statusIcon,
                moderationStatusMessageView = moderationStatusMessage,
                disableCommentLayout = disableCommentLayout,
                themeParams = themeParams,
                backgroundIcon = R.drawable.landazo_core_ic_rejected,
                moderationStatusTextId = R.string.landazo_core_comment_rejected_message,
                onStatusClicked = onRejectedStatusClicked,
                onItemClicked = onItemClicked
            )
        }
        (status == CommentStatus.PENDING || status == CommentStatus.REQUIRE_APPROVAL) && !published &&
            isCommentOwner(currentUserId) -> {
            triggerModerationStatusesVisibility(
                View.VISIBLE,
                statusesLayout,
                disableCommentLayout
            )
            setupModerationUi(
                statusesLayout = statusesLayout,
                statusIconView = statusIcon,
                moderationStatusMessageView = moderationStatusMessage,
                disableCommentLayout = disableCommentLayout,
                themeParams = themeParams,
                backgroundIcon = R.drawable.landazo_core_icon_pending,
                moderationStatusTextId = if (strictMode) {
                    R.string.landazo_core_comment_waiting_approval_strict
                } else {
                    R.string.landazo_core_comment_waiting_approval
                },
                onStatusClicked = onPendingStatusClicked,
                onItemClicked = onItemClicked
            )
        }
        else -> {
            // Both views are set to GONE together, so neither the strip nor the overlay stays
            // visible for a comment with no status to show its owner.
            triggerModerationStatusesVisibility(View.GONE, statusesLayout, disableCommentLayout)
        }
    }
}

private fun triggerModerationStatusesVisibility(
    visibility: Int,
    statusesLayout: ViewGroup,
    disableCommentLayout: View
) {
    // The strip and the overlay always share the same visibility.
    statusesLayout.visibility = visibility
    disableCommentLayout.visibility = visibility
}

private fun setupModerationUi(
    statusesLayout: ViewGroup,
    statusIconView: ImageView,
    moderationStatusMessageView: AppCompatTextView,
    disableCommentLayout: View,
    themeParams: LandaZoThemeParams,
    backgroundIcon: Int,
    moderationStatusTextId: Int,
    onStatusClicked: () -> Unit,
    onItemClicked: () -> Unit
) {
    disableCommentLayout.setupDisableCommentLayoutViewColor(themeParams)
    statusIconView.background = ContextCompat.getDrawable(statusIconView.context, backgroundIcon)
    moderationStatusMessageView.text =
        moderationStatusMessageView.context.getString(moderationStatusTextId)
    // A tap on the strip goes to the status callback, and a tap on the overlay goes to the item
    // callback, so taps on the covered comment still reach the item handler.
    statusesLayout.setOnClickListener { onStatusClicked.invoke() }
    disableCommentLayout.setOnClickListener { onItemClicked.invoke() }
}

private fun View.setupDisableCommentLayoutViewColor(themeParams: LandaZoThemeParams) {
    // The overlay is colored only in dark mode, with darkColor at alpha 128 of 255 (half opacity);
    // otherwise its background is left as it is.
    if (themeParams.isDarkModeEnabled(context)) {
        setBackgroundColor(ColorUtils.setAlphaComponent(themeParams.darkColor, HALF_ALPHA))
    }
}
