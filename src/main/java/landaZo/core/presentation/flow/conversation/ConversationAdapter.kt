/*
 * Feeds a RecyclerView with a threaded comment list, choosing one of twenty-one view types per row
 * from the comment's flags, depth and content type and from whether the list is a pre-conversation
 * preview. Rows come from a list differ. getItemViewType reads the differ's current list.
 * onCreateViewHolder inflates a layout and wraps a comment or reply holder in text, image,
 * animation or link-preview decorators. onBindViewHolder then dispatches on the holder's class.
 * Gestures are never handled here; each becomes a CommentsAction passed to onItemActionListener,
 * while adapter-wide state such as the current user, read-only mode and brand color is read by
 * every holder at bind time.
 */
package landaZo.core.presentation.flow.conversation

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.nex3z.flowlayout.FlowLayout

import java.util.Locale

import landaZo.common.options.theme.LandaZoThemeParams
import landaZo.core.R
import landaZo.core.data.cache.model.CommentsAction
import landaZo.core.domain.appenum.CommentStatus
import landaZo.core.domain.appenum.CommentType
import landaZo.core.domain.appenum.CommentsActionType
import landaZo.core.domain.appenum.ContentType
import landaZo.core.domain.appenum.LikeState
import landaZo.core.domain.model.Comment
import landaZo.core.domain.model.CommentLabelConfig
import landaZo.core.domain.model.CommentLabels
import landaZo.core.domain.model.Content
import landaZo.core.domain.model.TranslationTextOverrides
import landaZo.core.domain.model.User
import landaZo.core.domain.model.config.VoteType
import landaZo.core.domain.viewmodels.CommentViewModel
import landaZo.core.domain.viewmodels.CommentViewModeling
import landaZo.core.inerfaces.LandaZoErrorHandler
import landaZo.core.utils.FormatHelper
import landaZo.core.utils.RepliesIndentHelper
import landaZo.core.utils.addKAndToString
import landaZo.core.utils.applyDarkenThemeBackground
import landaZo.core.utils.changeProgressColorDynamically
import landaZo.core.utils.collapse
import landaZo.core.utils.convertDpToPx
import landaZo.core.utils.expand
import landaZo.core.utils.showAnimationContent
import landaZo.core.utils.showAvatarImage
import landaZo.core.utils.showCloudinaryImageContent
import landaZo.core.utils.showPreviewLinkImage
import landaZo.core.utils.setupModerationStatusIfNeed
import landaZo.core.utils.logger.OWLogger
import landaZo.core.view.CommentLabelView
import landaZo.core.view.NewMessageAnimationController
import landaZo.core.view.ResizableTextView
import landaZo.core.view.ShowHideRepliesController
import landaZo.core.view.UserOnlineIndicatorView
import landaZo.core.view.rankview.CheckableBrandColorView
import landaZo.core.view.rankview.VotingData
import landaZo.core.view.subscriberbadge.OWUserSubscriberBadgeView

/**
 * Row behaviour is injected rather than built in. onItemActionListener receives every gesture. The
 * getter lambdas for label config, translation overrides, voting data and the online-dot switch
 * are called again on each bind, so their current answers apply to every row as it is bound.
 * onAddListFinished and onCloseFullConversationAd only notify the owner.
 */
internal class ConversationAdapter(
    val onItemActionListener: (CommentsAction) -> Unit,
    private val indentHelper: RepliesIndentHelper,
    private val themeParams: LandaZoThemeParams,
    private val onAddListFinished: () -> Unit,
    private val errorHandler: LandaZoErrorHandler,
    private val getCommentLabelConfig: (CommentLabels) -> CommentLabelConfig?,
    private val getTranslationTextOverrides: () -> Map<TranslationTextOverrides, String>?,
    private val onCloseFullConversationAd: () -> Unit,
    private val getVotingData: () -> VotingData,
    private val getDisableOnlineDotIndicator: () -> Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared with the comment owner when choosing the rejected view type and when deciding
     * whether to show the online dot. A change therefore refreshes every row through
     * updateCurrentUserId.
     */
    private var currentUserId: String? = null
    /**
     * Null until addBrandColor is called. Comment rows then fall back to defaultBrandColor, the
     * loader to the same color resource, and the highlight to 0. Setting it sends no refresh, so
     * only rows bound afterwards pick up the new color.
     */
    private var brandColor: Int? = null
    private var publisherName: String? = null
    /**
     * Changes the replies-count text and decides whether tapping it sends a REPLY action.
     * setupReadOnly refreshes all rows when it flips.
     */
    private var readOnly = false
    /**
     * Position to flash with the brand color on its next bind; -1 means none. Only the delayed
     * fade-out in animateColorChange sets it back to -1.
     */
    private var highlightedIndex = -1
    /**
     * Shared by every ad holder, so expand() runs only the first time an ad row opens. Later
     * openings just restore visibility and a WRAP_CONTENT height.
     */
    private var fullConvAdDidExpand = false
    /**
     * A single ad view supplied by the owner. bindAd moves it into whichever ad cell is being
     * bound.
     */
    var adView: FrameLayout? = null
    /**
     * When false, the ad row is collapsed at creation and on every bind. The close button sets it
     * back to false.
     */
    var showFullConvAd = false

    /**
     * Switches to the preview rules. Every reply becomes a plain ITEM_REPLY, and link-preview
     * top-level comments become ITEM_COMMENT. Removed-comment separators stay invisible, a text
     * tap navigates to the comment, and new-comment animations are skipped. In this class only
     * addCommentVMsForPreConversation sets it.
     */
    var isPreConversation = false

    /**
     * The adapter keeps no list of its own: getItem, getItemCount, getItemId and getItemViewType
     * all read differ.currentList.
     */
    private val differ = SpotAsyncListDiffer(
        this@ConversationAdapter,
        ConversationDiffUtilCallback(),
        object : BatchingCallback() {
            // Forwards the batching callback's dispatch hook to the owner.
            override fun onDispatch() {
                onAddListFinished()
            }
        }
    )

    /**
     * Evaluated once when the adapter is built, from the default locale. It sets image alignment
     * and the FlowLayout direction for the user name in every row.
     */
    private val isRightToLeft: Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    private val formatHelper = FormatHelper()

    init {
        // Row ids come from getItemId, which derives them from the comment id. This lets
        // RecyclerView keep holders matched to the same comment across notifyDataSetChanged.
        setHasStableIds(true)
    }

    /**
     * Hands the list and the real-time flag to the differ unchanged, including a null list.
     */
    fun updateCommentsData(commentVMs: List<CommentViewModeling>?, isNewRealTimeMessagesAdding: Boolean = false) {
        differ.submitList(commentVMs, isNewRealTimeMessagesAdding)
    }

    /**
     * The flag is set before the list is submitted because isPreConversation changes the view type
     * chosen for each row. The trailing true is passed through to the differ's submitList.
     */
    fun addCommentVMsForPreConversation(commentVMs: List<CommentViewModeling>) {
        isPreConversation = true
        differ.submitList(commentVMs, false, true)
    }

    /**
     * Passing the same id again does nothing. A new id refreshes every row because ownership
     * affects the rejected-comment type and the online dot.
     */
    fun updateCurrentUserId(newUserId: String) {
        if (newUserId != currentUserId) {
            currentUserId = newUserId
            notifyDataSetChanged()
        }
    }

    fun setupReadOnly(newReadOnly: Boolean) {
        if (newReadOnly != readOnly) {
            readOnly = newReadOnly
            notifyDataSetChanged()
        }
    }

    fun addBrandColor(brandColor: Int) {
        this.brandColor = brandColor
    }

    fun addPublisherName(publisherName: String?) {
        this.publisherName = publisherName
    }

    /**
     * Each view type maps to one layout and one holder stack. Decorators bind from the inside out:
     * TextContentDecorator(ImageContentDecorator(holder)) binds the base holder first, then the
     * image, then the text. That happens because each decorator's bindCommentVM calls its wrapper
     * before its own setup. Every layer reuses the wrapped holder's view, so a layout must contain
     * the ids that each layer looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_with_text,
                        parent,
                        false
                    )
                val viewHolder =
                    CommentViewHolder(view)
                // A plain text comment is the base comment holder plus text handling.
                TextContentDecorator(viewHolder)
            }
            ITEM_REPLY -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_reply_with_text,
                        parent,
                        false
                    )
                val viewHolder =
                    ReplyViewHolder(view)
                TextContentDecorator(viewHolder)
            }
            ITEM_DELETED_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_hidden,
                        parent,
                        false
                    )
                // The deleted, hidden-reason, reported, rejected and muted rows all use the
                // hidden-comment layout except ITEM_HIDDEN_COMMENT. Only the message each holder
                // writes differs.
                DeletedViewHolder(view)
            }
            ITEM_HIDDEN_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_hidden_view,
                        parent,
                        false
                    )
                // Hidden rows use their own layout and a holder with no bind step.
                HiddenViewHolder(view)
            }
            ITEM_REPORTED_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_hidden,
                        parent,
                        false
                    )
                ReportedViewHolder(view)
            }
            ITEM_REJECTED_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_hidden,
                        parent,
                        false
                    )
                RejectedViewHolder(view)
            }
            ITEM_COMMENT_WITH_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_with_image,
                        parent,
                        false
                    )
                val viewHolder =
                    CommentViewHolder(view)
                ImageContentDecorator(viewHolder)
            }
            ITEM_COMMENT_WITH_TEXT_AND_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_with_text_and_image,
                        parent,
                        false
                    )
                val viewHolder =
                    CommentViewHolder(view)
                TextContentDecorator(ImageContentDecorator(viewHolder))
            }
            ITEM_COMMENT_WITH_ANIMATION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_with_image,
                        parent,
                        false
                    )
                val viewHolder =
                    CommentViewHolder(view)
                // Animation rows reuse the image layouts. AnimationContentDecorator fills the same
                // image view that the image decorator would.
                AnimationContentDecorator(viewHolder)
            }
            ITEM_COMMENT_WITH_TEXT_AND_ANIMATION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_with_text_and_image,
                        parent,
                        false
                    )
                val viewHolder =
                    CommentViewHolder(view)
                TextContentDecorator(AnimationContentDecorator(viewHolder))
            }
            ITEM_REPLY_WITH_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_reply_with_image,
                        parent,
                        false
                    )
                val viewHolder =
                    ReplyViewHolder(view)
                ImageContentDecorator(viewHolder)
            }
            ITEM_REPLY_WITH_TEXT_AND_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_reply_with_text_and_image,
                        parent,
                        false
                    )
                val viewHolder =
                    ReplyViewHolder(view)
                TextContentDecorator(ImageContentDecorator(viewHolder))
            }
            ITEM_REPLY_WITH_ANIMATION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_reply_with_image,
                        parent,
                        false
                    )
                val viewHolder =
                    ReplyViewHolder(view)
                AnimationContentDecorator(viewHolder)
            }
            ITEM_REPLY_WITH_TEXT_AND_ANIMATION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_reply_with_text_and_image,
                        parent,
                        false
                    )
                val viewHolder =
                    ReplyViewHolder(view)
                TextContentDecorator(AnimationContentDecorator(viewHolder))
            }

            ITEM_COMMENT_WITH_LINK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_with_link,
                        parent,
                        false
                    )
                val viewHolder =
                    CommentViewHolder(view)
                PreviewLinkDecorator(viewHolder)
            }
            ITEM_COMMENT_WITH_TEXT_AND_LINK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_with_text_and_link,
                        parent,
                        false
                    )
                val viewHolder =
                    CommentViewHolder(view)
                TextContentDecorator(PreviewLinkDecorator(viewHolder))
            }
            ITEM_REPLY_WITH_LINK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_reply_with_link,
                        parent,
                        false
                    )
                val viewHolder =
                    ReplyViewHolder(view)
                PreviewLinkDecorator(viewHolder)
            }
            ITEM_REPLY_WITH_TEXT_AND_LINK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_reply_with_text_and_link,
                        parent,
                        false
                    )
                val viewHolder =
                    ReplyViewHolder(view)
                TextContentDecorator(PreviewLinkDecorator(viewHolder))
            }
            ITEM_FULL_CONV_AD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_full_conv_ad,
                        parent,
                        false
                    )
                // The ad holder decides collapse or expand in its init block, using showFullConvAd
                // as it stands when the holder is created.
                FullConvAdViewHolder(view)
            }
            ITEM_MUTED_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_comment_hidden,
                        parent,
                        false
                    )
                MutedViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.landazo_core_item_loader,
                        parent,
                        false
                    )
                // Reached for ITEM_LOADER and for any type not listed above, giving a progress
                // row.
                LoaderViewHolder(view)
            }
        }
    }

    /**
     * The checks run top to bottom and the first match wins, so the marker and moderation states
     * (hidden, deleted, reported, muted, rejected) outrank content type. A position outside the
     * current list returns ITEM_LOADER.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < differ.currentList.size && position >= 0) {
            val comment = getItem(position).outputs.comment
            return when {
                // Markers are matched by identity (===), so only the shared FULL_CONV_AD_MARKER
                // and NEXT_PAGE_LOADING_MARKER instances count, not equal copies.
                comment === Comment.FULL_CONV_AD_MARKER -> {
                    ITEM_FULL_CONV_AD
                }
                comment === Comment.NEXT_PAGE_LOADING_MARKER -> {
                    ITEM_LOADER
                }
                comment.isHide -> {
                    ITEM_HIDDEN_COMMENT
                }
                // Both conditions must hold. A deleted comment with any other status falls through
                // to the later checks.
                comment.deleted && comment.status == CommentStatus.DELETED -> {
                    ITEM_DELETED_COMMENT
                }
                comment.isReported -> {
                    ITEM_REPORTED_COMMENT
                }
                comment.isMuted -> {
                    ITEM_MUTED_COMMENT
                }
                // Only other users see a blocked or rejected, unpublished, deleted comment as
                // rejected. For the owner this branch fails, and the comment gets its normal
                // content type.
                !comment.isCommentOwner(currentUserId) &&
                    (comment.deleted && !comment.published) &&
                    (comment.status == CommentStatus.BLOCKED || comment.status == CommentStatus.REJECT) -> {
                    ITEM_REJECTED_COMMENT
                }
                // In pre-conversation every reply is ITEM_REPLY whatever its content; for example,
                // a depth-2 IMAGE reply gets the plain reply layout. Outside pre-conversation only
                // TEXT replies land here, and the next six branches map the other content types.
                this.isPreConversation && comment.depth > 0 ||
                    !this.isPreConversation && comment.depth > 0 && comment.commentType == CommentType.TEXT -> {
                    ITEM_REPLY
                }
                !this.isPreConversation && comment.depth > 0 && comment.commentType == CommentType.IMAGE -> {
                    ITEM_REPLY_WITH_IMAGE
                }
                !this.isPreConversation && comment.depth > 0 && comment.commentType == CommentType.TEXT_AND_IMAGE -> {
                    ITEM_REPLY_WITH_TEXT_AND_IMAGE
                }
                !this.isPreConversation && comment.depth > 0 && comment.commentType == CommentType.ANIMATION -> {
                    ITEM_REPLY_WITH_ANIMATION
                }
                !this.isPreConversation && comment.depth > 0 && comment.commentType == CommentType.TEXT_AND_ANIMATION -> {
                    ITEM_REPLY_WITH_TEXT_AND_ANIMATION
                }
                !this.isPreConversation && comment.depth > 0 && comment.commentType == CommentType.LINK_PREVIEW -> {
                    ITEM_REPLY_WITH_LINK
                }
                !this.isPreConversation && comment.depth > 0 && comment.commentType == CommentType.TEXT_AND_LINK_PREVIEW -> {
                    ITEM_REPLY_WITH_TEXT_AND_LINK
                }
                // Pre-conversation top-level comments use the plain layout unless they carry an
                // image or animation. A depth-0 LINK_PREVIEW comment becomes ITEM_COMMENT there. A
                // depth-0 IMAGE comment skips this branch and reaches ITEM_COMMENT_WITH_IMAGE
                // below.
                this.isPreConversation && comment.depth == 0 &&
                    comment.commentType != CommentType.ANIMATION &&
                    comment.commentType != CommentType.TEXT_AND_ANIMATION &&
                    comment.commentType != CommentType.IMAGE &&
                    comment.commentType != CommentType.TEXT_AND_IMAGE ||
                    !this.isPreConversation && comment.depth == 0 && comment.commentType == CommentType.TEXT -> {
                    ITEM_COMMENT
                }
                // There is no isPreConversation test here, so image and animation top-level
                // comments get their media layouts in both modes.
                comment.depth == 0 && comment.commentType == CommentType.IMAGE -> {
                    ITEM_COMMENT_WITH_IMAGE
                }
                comment.depth == 0 && comment.commentType == CommentType.TEXT_AND_IMAGE -> {
                    ITEM_COMMENT_WITH_TEXT_AND_IMAGE
                }
                comment.depth == 0 && comment.commentType == CommentType.ANIMATION -> {
                    ITEM_COMMENT_WITH_ANIMATION
                }
                comment.depth == 0 && comment.commentType == CommentType.TEXT_AND_ANIMATION -> {
                    ITEM_COMMENT_WITH_TEXT_AND_ANIMATION
                }
                !this.isPreConversation && comment.depth == 0 && comment.commentType == CommentType.LINK_PREVIEW -> {
                    ITEM_COMMENT_WITH_LINK
                }
                !this.isPreConversation && comment.depth == 0 && comment.commentType == CommentType.TEXT_AND_LINK_PREVIEW -> {
                    ITEM_COMMENT_WITH_TEXT_AND_LINK
                }
                else -> {
                    // Any remaining combination, such as a top-level comment of another content
                    // type, falls back to the plain comment layout.
                    ITEM_COMMENT
                }
            }
        } else {
            return ITEM_LOADER
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Dispatch goes by holder class. Every decorator is itself a BaseViewHolder, so all content
     * rows take the bindCommentVM branch. HiddenViewHolder matches no branch and is never bound,
     * though the highlight below still applies to it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is BaseRemovedViewHolder -> holder.bindRemovedComment(position)
            is BaseViewHolder -> holder.bindCommentVM(getItem(position), position)
            is LoaderViewHolder -> holder.bindLoader(position)
            is FullConvAdViewHolder -> holder.bindAd(position)
        }

        if (position == highlightedIndex) {
            // An alpha of 51 out of 255 is about 20% opacity. With no brand color set, 0 becomes
            // 0x33000000, a translucent black.
            val colorWithOpacity = ColorUtils.setAlphaComponent(brandColor ?: 0, 51)
            animateColorChange(holder.itemView, colorWithOpacity)
        }
    }

    /**
     * Runs only when the current background differs from the target. It animates the view's
     * backgroundColor to the target over 500 ms. 1000 ms after that start, it animates back to
     * transparent over another 500 ms, so the flash lasts about 1.5 s. A background that is not a
     * ColorDrawable is treated as transparent.
     */
    private fun animateColorChange(view: View, targetColor: Int) {
        val initialColor = (view.background as? ColorDrawable)?.color ?: Color.TRANSPARENT
        if (initialColor != targetColor) {
            val colorAnimator = ObjectAnimator.ofObject(
                view,
                "backgroundColor",
                ArgbEvaluator(),
                initialColor,
                targetColor
            )
            colorAnimator.duration = 500
            colorAnimator.start()

            // Fade the highlight back out after a second
            val handler = Handler(Looper.getMainLooper())
            // Posted on the main looper so the second animator and the reset of highlightedIndex
            // run on the UI thread. Clearing the index keeps a later rebind of the same row from
            // flashing again.
            handler.postDelayed({
                val transparentColor = Color.TRANSPARENT

                val transparentAnimator = ObjectAnimator.ofObject(
                    view,
                    "backgroundColor",
                    ArgbEvaluator(),
                    targetColor,
                    transparentColor
                )
                transparentAnimator.duration = 500
                transparentAnimator.start()
                highlightedIndex = -1
            }, 1000)
        }
    }

    override fun getItemId(position: Int): Long {
        // The comment id's hashCode widened to Long, so the same id always maps to the same row id
        // across list updates.
        return differ.currentList[position].outputs.comment.id.hashCode().toLong()
    }

    fun getItem(position: Int): CommentViewModeling = differ.currentList[position]

    /**
     * Appends the marker row to a copy of the current list and resubmits it. The guard keeps at
     * most one loader row.
     */
    fun showNextPageLoader() {
        if (!isCommentInList(Comment.NEXT_PAGE_LOADING_MARKER)) {
            val commentList = differ.currentList.toMutableList()
            commentList.add(CommentViewModel(Comment.NEXT_PAGE_LOADING_MARKER))
            updateCommentsData(commentList)
        }
    }

    fun hideNextPageLoader() {
        if (isCommentInList(Comment.NEXT_PAGE_LOADING_MARKER)) {
            val commentList = differ.currentList.toMutableList()
            // Removes the first element equal to a new view model wrapping the marker, then
            // resubmits the list.
            commentList.remove(CommentViewModel(Comment.NEXT_PAGE_LOADING_MARKER))
            updateCommentsData(commentList)
        }
    }

    /**
     * Only this one row is rebound. The flash itself happens in onBindViewHolder when the bound
     * position matches.
     */
    fun highlightCell(index: Int) {
        highlightedIndex = index
        notifyItemChanged(index)
    }

    private fun isCommentInList(comment: Comment): Boolean =
        differ.currentList.firstOrNull { it.outputs.comment == comment } != null

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is BaseViewHolder) {
            // Stops any new-comment animation before RecyclerView detaches the row, so the
            // controller does not keep running for an off-screen holder.
            holder.clearAnimation()
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Keeps the original aspect ratio for a fixed height: 800x600 at height 180 gives 180 * (800 /
     * 600) = 240. Returns null when either original dimension is missing.
     */
    private fun getContentWidthAccordingToHeight(content: Content, height: Int): Int? {
        val originalWidth = content.originalWidth ?: return null
        val originalHeight = content.originalHeight ?: return null
        return (height * (originalWidth.toFloat() / originalHeight)).toInt()
    }

    /**
     * Base for the deleted, muted, reported and rejected rows. It keeps the reply indent and the
     * show/hide-replies control so the thread under a removed comment stays reachable, then lets
     * the subclass write its message in bind().
     */
    abstract inner class BaseRemovedViewHolder(view: View) : BaseIndentViewHolder(view) {

        private val viewMoreReplies: View = view.findViewById(R.id.landazo_view_more_replies)
        /**
         * Nullable because the separator is looked up optionally and may be absent from the
         * layout.
         */
        private val viewRemovedCommentSeparator: View? = view.findViewById(R.id.landazo_core_view_removed_comment_separator)

        fun bindRemovedComment(position: Int) {
            val comment = getItem(position).outputs.comment
            setupReplyIndent(comment)
            // Gets the same three reply actions as a live comment, tinted with the adapter brand
            // color or the holder's default.
            ShowHideRepliesController(
                viewMoreReplies,
                comment,
                isPreConversation,
                this@ConversationAdapter.brandColor ?: defaultBrandColor,
                { onItemActionListener(CommentsAction(CommentsActionType.SHOW_MORE_REPLIES, comment)) },
                { onItemActionListener(CommentsAction(CommentsActionType.HIDE_REPLIES, comment)) },
                { onItemActionListener(CommentsAction(CommentsActionType.NAVIGATE_TO_COMMENT, comment)) }
            )
            // INVISIBLE keeps the separator's space, while GONE removes it. A top-level row at
            // position 3 outside pre-conversation gets VISIBLE, a depth-1 row there gets GONE, and
            // position 0 gets INVISIBLE in either mode.
            val visibleSeparatorStatus =
                if (isPreConversation || position == 0) View.INVISIBLE else if (comment.depth > 0) View.GONE else View.VISIBLE
            viewRemovedCommentSeparator?.run {
                visibility = visibleSeparatorStatus
                themeParams.applyDarkenThemeBackground(this)
            }
            // Called last, so the subclass writes its message after the shared setup.
            bind()
        }

        abstract fun bind()
    }

    /**
     * Gives every row the start guideline that indents replies, plus a fallback brand color.
     */
    abstract inner class BaseIndentViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val glStartAnchor: Guideline = view.findViewById(R.id.landazo_core_gl_start_anchor)

        /**
         * Resolved lazily, at most once per holder, the first time a bind finds no adapter brand
         * color.
         */
        protected val defaultBrandColor: Int by lazy {
            ContextCompat.getColor(
                view.context,
                R.color.landazo_core_dark_sky_blue
            )
        }

        fun setupReplyIndent(comment: Comment) {
            // The indent amount comes entirely from indentHelper for this comment.
            glStartAnchor.setGuidelineBegin(indentHelper.getStartIndent(comment))
        }
    }

    /**
     * Shares the wrapped holder's view and by default just forwards binding. Subclasses call the
     * wrapper first and then fill their own views.
     */
    open inner class ViewHolderDecorator(protected val wrapper: BaseViewHolder) :
        BaseViewHolder(wrapper.view) {
        override fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            wrapper.bindCommentVM(commentVM, position)
        }
    }

    /**
     * Binds everything that comments and replies share: the header, moderation status, footer
     * votes and replies count, label, subscriber badge, reply controls and new-comment animation.
     */
    abstract inner class BaseViewHolder(view: View) : BaseIndentViewHolder(view) {
        protected val userInfoLayout: ConstraintLayout = view.findViewById(R.id.landazo_core_user_info)
        private val tvName: AppCompatTextView = userInfoLayout.findViewById(R.id.landazo_core_name)
        protected val userNameLayout: FlowLayout = view.findViewById(R.id.landazo_core_flow_layout)
        private val ivOnlineIndicator: UserOnlineIndicatorView = userInfoLayout.findViewById(R.id.landazo_core_user_online_indicator)
        private val ivAvatar: ImageView = userInfoLayout.findViewById(R.id.landazo_core_avatar)
        private val tagView: AppCompatTextView = userInfoLayout.findViewById(R.id.landazo_core_tag)
        private val timeView: AppCompatTextView = userInfoLayout.findViewById(R.id.landazo_core_created_time)
        private val ivMore: ImageView = userInfoLayout.findViewById(R.id.landazo_core_more_comments)

        private val footerInfoLayout: RelativeLayout = view.findViewById(R.id.landazo_core_comment_footer_info)
        private val tvRepliesCount: AppCompatTextView =
            footerInfoLayout.findViewById(R.id.landazo_core_replies_count)
        private val tvLikesCount: AppCompatTextView = footerInfoLayout.findViewById(R.id.landazo_core_likes_count)
        private val tvDislikesCount: AppCompatTextView = footerInfoLayout.findViewById(R.id.landazo_core_dislikes_count)
        private val cbLike: CheckableBrandColorView = footerInfoLayout.findViewById(R.id.landazo_core_cb_like)
        private val cbDislike: CheckableBrandColorView = footerInfoLayout.findViewById(R.id.landazo_core_cb_dislike)

        private val viewMoreReplies: View = view.findViewById(R.id.landazo_view_more_replies)

        private val statusLayout: RelativeLayout = view.findViewById(R.id.landazo_core_status)
        private val statusIcon: ImageView =
            statusLayout.findViewById(R.id.landazo_core_moderation_status_icon)
        private val statusMessage: AppCompatTextView =
            statusLayout.findViewById(R.id.landazo_core_moderation_status_message)
        private val disabledLayoutView: View =
            view.findViewById(R.id.landazo_core_comment_disabled_view)

        private val label: CommentLabelView? = view.findViewById(R.id.landazo_core_comment_label)

        private val subscriberBadgeView: OWUserSubscriberBadgeView = userInfoLayout.findViewById(R.id.landazo_core_user_subscriber_badge)

        /**
         * Kept so the animation can be cancelled on a later bind or on detach.
         */
        private var newMessageAnimationController: NewMessageAnimationController? = null

        /**
         * Reads the adapter's brandColor (falling back to defaultBrandColor) and currentUserId
         * once, so every step of this bind uses the same values. The reply holder and the
         * decorators call this before their own setup.
         */
        open fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            val comment = commentVM.outputs.comment
            val brandColor = this@ConversationAdapter.brandColor ?: defaultBrandColor
            val currentUserId = this@ConversationAdapter.currentUserId
            // The moderation status views are filled by the extension function. Its three
            // callbacks become the moderator-invitation actions.
            comment.setupModerationStatusIfNeed(
                currentUserId,
                statusLayout,
                statusIcon,
                statusMessage,
                disabledLayoutView,
                themeParams,
                { onItemActionListener(CommentsAction(CommentsActionType.BECOME_REGULAR_MODERATOR, comment)) },
                { onItemActionListener(CommentsAction(CommentsActionType.BECOME_ASSOCIATED_MODERATOR, comment)) },
                { onItemActionListener(CommentsAction(CommentsActionType.IGNORE_MODERATION_INVITATION, comment)) }
            )
            setupUserInformation(comment, brandColor)
            setupTime(comment.writtenAt)
            setupMoreMenuClickListener(comment)
            setupRepliesCountView(comment)
            setupRank(comment, brandColor)
            setupReplyIndent(comment)
            setupLabel(comment)
            setupSubscriberBadge(commentVM, brandColor)
            ShowHideRepliesController(
                viewMoreReplies,
                comment,
                isPreConversation,
                brandColor,
                { onItemActionListener(CommentsAction(CommentsActionType.SHOW_MORE_REPLIES, comment)) },
                { onItemActionListener(CommentsAction(CommentsActionType.HIDE_REPLIES, comment)) },
                { onItemActionListener(CommentsAction(CommentsActionType.NAVIGATE_TO_COMMENT, comment)) }
            )
            setupNewCommentsAnimation(comment, brandColor)
            setupClickListeners(comment)
        }

        private fun setupSubscriberBadge(
            commentVM: CommentViewModeling,
            brandColor: Int
        ) {
            // The badge view model receives the brand color before the view is configured from it.
            val subscriberBadgeVM = commentVM.outputs.subscriberBadgeVM
            subscriberBadgeVM.inputs.configure(brandColor)
            subscriberBadgeView.configure(subscriberBadgeVM)
        }

        /**
         * The label view may be missing, in which case nothing happens. When present, it shows
         * only if the comment has labels and getCommentLabelConfig returns a config for them;
         * otherwise it is GONE.
         */
        private fun setupLabel(comment: Comment) {
            label?.let { label ->
                val labels = comment.labels
                label.visibility = if (labels != null) {
                    val config = getCommentLabelConfig(labels)
                    if (config != null) {
                        val params = CommentLabelView.Params(
                            id = config.id,
                            text = config.text,
                            color = config.colorInt,
                            iconUrl = config.imageUrlString
                        )
                        label.configureCommentLabel(params, themeParams)
                        View.VISIBLE
                    } else View.GONE
                } else {
                    View.GONE
                }
            }
        }

        private fun setupUserInformation(comment: Comment, brandColor: Int) {
            tvName.text = comment.commentUser?.displayName
            setupUserInformationClickListener(comment)
            val context = view.context
            showAvatarImage(context, comment.commentUser?.imageId, ivAvatar)
            // The dot shows for a user flagged online or for the current user's own comment,
            // unless getDisableOnlineDotIndicator returns true. In dark mode its outer stroke
            // takes the theme's dark color.
            if (comment.commentUser?.online == true || currentUserId == comment.commentUser?.id) {
                if (!getDisableOnlineDotIndicator()) {
                    ivOnlineIndicator.visibility = View.VISIBLE
                    if (themeParams.isDarkModeEnabled(view.context)) {
                        ivOnlineIndicator.setOuterStrokeColor(themeParams.darkColor)
                    }
                } else {
                    ivOnlineIndicator.visibility = View.GONE
                }
            } else {
                ivOnlineIndicator.visibility = View.GONE
            }
            // Without a commentUser the badge view is left as it is.
            comment.commentUser?.let { setupUserBadge(it, brandColor) }
            userNameLayout.isRtl = isRightToLeft
        }

        private fun setupUserInformationClickListener(comment: Comment) {
            tvName.setOnClickListener {
                onItemActionListener(
                    CommentsAction(CommentsActionType.CALL_USER_NAME, comment)
                )
            }
            ivAvatar.setOnClickListener {
                onItemActionListener(
                    CommentsAction(CommentsActionType.CALL_USER_AVATAR, comment)
                )
            }
        }

        private fun setupTime(time: Double) {
            // The value is the comment's writtenAt, formatted by the adapter's single
            // FormatHelper.
            timeView.text = formatHelper.timeFormat(timeView.context, time)
        }

        /**
         * The override key comes from the first matching role, checked in the order admin,
         * journalist, moderator, community moderator. If that key has no override text, the
         * fallback checks community moderator and then staff. So a staff admin who is also a
         * community moderator, with no admin override, gets the community moderator string,
         * because the admin branch already used up the override lookup.
         */
        private fun getUserBadgeText(user: User, context: Context): String? {
            val overrides = getTranslationTextOverrides()
            val userBadgeTextOverride: String? = when {
                user.isAdmin -> overrides?.get(TranslationTextOverrides.USER_BADGES_ADMIN)
                user.isJournalist -> overrides?.get(TranslationTextOverrides.USER_BADGES_JOURNALIST)
                user.isModerator -> overrides?.get(TranslationTextOverrides.USER_BADGES_MODERATOR)
                user.isCommunityModerator -> overrides?.get(TranslationTextOverrides.USER_BADGES_COMMUNITY_MODERATOR)
                else -> null
            }

            return userBadgeTextOverride ?: when {
                user.isCommunityModerator -> context.getString(R.string.landazo_core_user_label_community_moderator)
                user.isStaff -> context.getString(R.string.landazo_core_user_label_staff)
                else -> null
            }
        }

        /**
         * The tag's background must be a GradientDrawable, since the cast throws otherwise. Its 1
         * dp stroke and its text take the brand color. Only staff users can get badge text, so for
         * everyone else the tag ends up GONE.
         */
        private fun setupUserBadge(user: User, brandColor: Int) {
            tagView.setTextColor(brandColor)
            val gradientDrawable = tagView.background as GradientDrawable
            gradientDrawable.setStroke(convertDpToPx(tagView.context, 1), brandColor)
            val badgeText = if (user.isStaff) {
                getUserBadgeText(user, tagView.context)?.uppercase(Locale.getDefault())
            } else {
                null
            }
            tagView.text = badgeText
            tagView.visibility = if (badgeText.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        /**
         * Rows at depth 6 or deeper (MAX_REPLY_DEPTH) have no replies control. Above that depth, a
         * positive count shows the count string, in a read-only variant when needed. A count of
         * zero shows the plain reply label, or hides the view in read-only mode.
         */
        private fun setupRepliesCountView(comment: Comment) {
            // check is last level?
            if (comment.depth >= MAX_REPLY_DEPTH) {
                tvRepliesCount.visibility = View.GONE
            } else {
                tvRepliesCount.visibility = View.VISIBLE
                if (comment.totalInnerRepliesCount > 0) {
                    if (readOnly) {
                        tvRepliesCount.text = view.context.getString(
                            R.string.landazo_core_replies_count_read_only,
                            addKAndToString(comment.totalInnerRepliesCount)
                        )
                    } else {
                        tvRepliesCount.text = view.context.getString(
                            R.string.landazo_core_replies_count,
                            addKAndToString(comment.totalInnerRepliesCount)
                        )
                    }
                } else {
                    if (readOnly) {
                        tvRepliesCount.visibility = View.GONE
                    }
                    tvRepliesCount.text = view.context.getString(R.string.landazo_core_reply)
                }
            }
        }

        private fun setupMoreMenuClickListener(comment: Comment) {
            ivMore.setOnClickListener {
                onItemActionListener(
                    CommentsAction(CommentsActionType.CALL_MENU, comment)
                )
            }
        }

        /**
         * The reply listener is attached only when not read-only, and cleared otherwise.
         */
        private fun setupClickListeners(comment: Comment) {
            if (!readOnly) {
                tvRepliesCount.setOnClickListener {
                    onItemActionListener(
                        CommentsAction(
                            CommentsActionType.REPLY,
                            comment
                        )
                    )
                }
            } else {
                tvRepliesCount.setOnClickListener(null)
            }
        }

        /**
         * A fresh real-time comment outside pre-conversation gets its time in the brand color and
         * an animation. When onAnimation fires, the flag is cleared and the row is rebound; that
         * bind lands in the else branch and restores the grey time color. onStopAnimation only
         * clears the flag. Any other bind cancels the controller left from the comment this holder
         * showed before.
         */
        private fun setupNewCommentsAnimation(comment: Comment, brandColor: Int) {
            val defaultTextColor = ContextCompat.getColor(
                view.context,
                R.color.landazo_core_cool_grey
            )
            if (!isPreConversation && comment.isNewBlitzComment) {
                timeView.setTextColor(brandColor)
                newMessageAnimationController = NewMessageAnimationController().also {
                    it.startAnimation(
                        timeTextView = timeView,
                        brandColor = brandColor,
                        defaultTextColor = defaultTextColor,
                        onAnimation = {
                            comment.isNewBlitzComment = false
                            notifyItemChanged(adapterPosition)
                        },
                        onStopAnimation = {
                            comment.isNewBlitzComment = false
                        }
                    )
                }
            } else {
                newMessageAnimationController?.clearAnimation()
                newMessageAnimationController = null
                timeView.setTextColor(defaultTextColor)
            }
        }

        /**
         * Called from onViewDetachedFromWindow.
         */
        fun clearAnimation() {
            newMessageAnimationController?.clearAnimation()
            newMessageAnimationController = null
        }

        /**
         * UPDOWN and LIKE set icons on both views, but HEART and RECOMMEND set only the like
         * icons. The !! requires every drawable resource to resolve.
         */
        private fun setVoteIcons(brandColor: Int, voteType: VoteType) {
            when (voteType) {
                VoteType.UPDOWN -> {
                    cbLike.setSelectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_upvote_selected
                        )!!
                    )
                    cbLike.setUnselectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_upvote
                        )!!
                    )
                    cbDislike.setSelectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_downvote_selected
                        )!!
                    )
                    cbDislike.setUnselectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_downvote
                        )!!
                    )
                }
                VoteType.HEART -> {
                    cbLike.setSelectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_heart_selected
                        )!!
                    )
                    cbLike.setUnselectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_heart
                        )!!
                    )
                }
                VoteType.LIKE -> {
                    cbLike.setSelectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_like_selected
                        )!!
                    )
                    cbLike.setUnselectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_like
                        )!!
                    )
                    cbDislike.setSelectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_dislike_selected
                        )!!
                    )
                    cbDislike.setUnselectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_dislike
                        )!!
                    )
                }
                VoteType.RECOMMEND -> {
                    cbLike.setSelectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_recommend_selected
                        )!!
                    )
                    cbLike.setUnselectedIcon(
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.landazo_core_ic_recommend
                        )!!
                    )
                }
            }
            cbLike.setSelectedColor(brandColor)
            cbDislike.setSelectedColor(brandColor)
        }

        /**
         * Counts come from comment.rank, using 0 when it is missing. Each count and its button are
         * hidden when that vote direction is disabled in getVotingData. The checked state mirrors
         * rankedByCurrentUser: LIKE's state checks the like view and DISLIKE's state checks the
         * dislike view.
         */
        private fun setupRank(comment: Comment, brandColor: Int) {
            cbLike.setSelectedColor(brandColor)
            cbDislike.setSelectedColor(brandColor)

            val votingData = getVotingData()
            setRank(
                rank = comment.rank?.ranksUp ?: 0,
                rankView = tvLikesCount,
                forceHideView = votingData.disableVoteUp
            )

            setRank(
                rank = comment.rank?.ranksDown ?: 0,
                rankView = tvDislikesCount,
                forceHideView = votingData.disableVoteDown
            )

            cbLike.isChecked = comment.rank?.rankedByCurrentUser == LikeState.LIKE.state
            cbDislike.isChecked = comment.rank?.rankedByCurrentUser == LikeState.DISLIKE.state
            // A tap routes to onLikeClick or onDislikeClick with this comment.
            cbLike.addOnSelectedListener { checkedItemView ->
                onLikeClick(checkedItemView, comment)
            }
            cbDislike.addOnSelectedListener { checkedItemView ->
                onDislikeClick(checkedItemView, comment)
            }

            cbLike.visibility =
                if (votingData.disableVoteUp) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            cbDislike.visibility =
                if (votingData.disableVoteDown) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            setVoteIcons(brandColor, votingData.voteType)
        }

        /**
         * Updates the local count and reports the vote. Trace: a comment has 10 up and 4 down, and
         * the user has disliked it. Tapping like raises ranksUp to 11, then unchecks the dislike
         * with its tag set to false and calls onDislikeClick. That call lowers ranksDown to 3,
         * sees the false tag, sends no RANK_DISLIKE and resets the tag to true. Back here the like
         * tag is not false, so exactly one RANK_LIKE is sent.
         */
        private fun onLikeClick(view: View, comment: Comment) {
            // Without rank data nothing changes and nothing is reported.
            if (comment.rank == null) return
            if (cbLike.isChecked) {
                comment.rank?.let {
                    it.ranksUp++
                    setRank(it.ranksUp, tvLikesCount)
                }
                if (cbDislike.isChecked) {
                    cbDislike.tag = false
                    cbDislike.isChecked = false
                    onDislikeClick(view, comment)
                }
            } else {
                // Unchecking the like takes the user's vote back out of the local count.
                comment.rank?.let {
                    it.ranksUp--
                    setRank(it.ranksUp, tvLikesCount)
                }
            }

            // A false tag marks a programmatic uncheck, which is not reported
            if (cbLike.tag != false) {
                onItemActionListener(
                    CommentsAction(CommentsActionType.RANK_LIKE, comment)
                )
            } else {
                cbLike.tag = true
            }
        }

        /**
         * Mirrors onLikeClick with the roles swapped. A dislike on a liked comment unchecks the
         * like silently and sends one RANK_DISLIKE.
         */
        private fun onDislikeClick(view: View, comment: Comment) {
            if (comment.rank == null) return
            if (cbDislike.isChecked) {
                comment.rank?.let {
                    it.ranksDown++
                    setRank(it.ranksDown, tvDislikesCount)
                }
                if (cbLike.isChecked) {
                    cbLike.tag = false
                    cbLike.isChecked = false
                    onLikeClick(view, comment)
                }
            } else {
                comment.rank?.let {
                    it.ranksDown--
                    setRank(it.ranksDown, tvDislikesCount)
                }
            }
            // A false tag means onLikeClick made this call, so no action is sent and the tag is
            // restored for the next real tap.
            if (cbDislike.tag != false) {
                onItemActionListener(
                    CommentsAction(CommentsActionType.RANK_DISLIKE, comment)
                )
            } else {
                cbDislike.tag = true
            }
        }

        /**
         * forceHideView overrides everything else. Otherwise a zero count is hidden and a non-zero
         * count is shown through addKAndToString. With RECOMMEND voting the view is always shown
         * with the recommend string, plus the count when it is positive: rank 3 gives the string
         * followed by (3), and rank 0 gives the string alone.
         */
        private fun setRank(rank: Int, rankView: TextView, forceHideView: Boolean = false) {
            if (forceHideView) {
                rankView.visibility = View.GONE
                return
            }

            if (rank == 0) {
                rankView.visibility = View.GONE
                rankView.text = addKAndToString(rank)
            } else {
                rankView.visibility = View.VISIBLE
                rankView.text = addKAndToString(rank)
            }
            // getVotingData is asked again here, so the current voting type decides the text.
            if (getVotingData().voteType == VoteType.RECOMMEND) {
                rankView.visibility = View.VISIBLE
                rankView.text = view.context.getString(R.string.landazo_core_recommend_vote)
                if (rank > 0) {
                    rankView.text = "${rankView.text} (${addKAndToString(rank)})"
                }
            }
        }

        protected fun typeContentTypeError() {
            OWLogger.e("You try to setup wrong for current view holder")
        }
    }

    /**
     * Top-level comment holder: it sets its own separator and hides the reply label.
     */
    inner class CommentViewHolder(view: View) : BaseViewHolder(view) {
        private val viewCommentSeparator: View? = view.findViewById(R.id.landazo_core_view_comment_separator)
        private val tvReply: AppCompatTextView = userInfoLayout.findViewById(R.id.landazo_core_reply)

        override fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            // The separator is set first; the base bind never touches it.
            setupSeparator(position)
            super.bindCommentVM(commentVM, position)
            // Set after the base bind so a top-level row never shows the reply label.
            tvReply.visibility = View.GONE
        }

        /**
         * Evaluates as position == 0 || (position == 1 && !isPreConversation). Row 0 is always
         * INVISIBLE, and row 1 only outside pre-conversation, so position 1 in a preview shows its
         * separator.
         */
        private fun setupSeparator(position: Int) {
            val visibleSeparatorStatus =
                if (position == 0 || position == 1 && !isPreConversation) View.INVISIBLE else View.VISIBLE
            viewCommentSeparator?.visibility = visibleSeparatorStatus
        }
    }

    /**
     * Reply holder: after the base bind it shows the reply label, with the parent user's name
     * filled into the replying-to resource string by String.format.
     */
    inner class ReplyViewHolder(view: View) : BaseViewHolder(view) {
        private val tvReply: AppCompatTextView = userInfoLayout.findViewById(R.id.landazo_core_reply)
        override fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            super.bindCommentVM(commentVM, position)
            val comment = commentVM.outputs.comment
            tvReply.visibility = View.VISIBLE
            tvReply.text = String.format(
                view.context
                    .getString(R.string.landazo_core_replying_to),
                comment.parentUserName
            )
        }
    }

    /**
     * Adds the resizable text body on top of a comment or reply holder, or on top of another
     * decorator.
     */
    inner class TextContentDecorator(wrapper: BaseViewHolder) : ViewHolderDecorator(wrapper) {
        private val textContentView: ResizableTextView = wrapper.view.findViewById(R.id.landazo_core_text_content)

        override fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            wrapper.bindCommentVM(commentVM, position)
            setupTextContent(commentVM.outputs.comment)
            setupClickListener(commentVM.outputs.comment)
        }

        private fun setupTextContent(comment: Comment) {
            // Only the first TEXT content is used. A null or empty text hides the view.
            val contentText = comment.content.find { it.type == ContentType.TEXT }
            contentText?.let {
                if (it.text.isNullOrEmpty()) {
                    textContentView.visibility = View.GONE
                } else {
                    textContentView.visibility = View.VISIBLE
                    textContentView.setLandaZoErrorHandler(errorHandler)
                    // A tapped link becomes an OPEN_LINK action carrying the url.
                    // isPreConversation and comment.edited are passed on to the view.
                    textContentView.setResizableText(
                        it.text,
                        isPreConversation,
                        { url ->
                            onItemActionListener(
                                CommentsAction(CommentsActionType.OPEN_LINK, comment, url)
                            )
                        },
                        comment.edited
                    )
                    // Expanding or collapsing the text is reported as
                    // NOTIFY_OPEN_CLOSE_COMMENT_TEXT, with the new expanded state stored in args.
                    textContentView.setIsViewCollapsedChangedListener { textWasExpanded ->
                        onItemActionListener(
                            CommentsAction(
                                CommentsActionType.NOTIFY_OPEN_CLOSE_COMMENT_TEXT, comment
                            ).also { action ->
                                action.args = textWasExpanded
                            }
                        )
                        Unit
                    }
                }
            }
        }

        private fun setupClickListener(comment: Comment) {
            // Text click listener
            if (isPreConversation) {
                // Only preview rows register a text tap, which navigates to the full comment.
                textContentView.setOnClickListener {
                    onItemActionListener(
                        CommentsAction(
                            CommentsActionType.NAVIGATE_TO_COMMENT,
                            comment
                        )
                    )
                }
            }
            textContentView.setOnLongClickListener {
                onItemActionListener(
                    CommentsAction(
                        CommentsActionType.COPY_MESSAGE_TEXT,
                        comment
                    )
                )
                // Returning false leaves the long click unconsumed after COPY_MESSAGE_TEXT has
                // been sent.
                false
            }
        }
    }

    /**
     * Adds the comment image, requested at a fixed height of 180 with the width taken from the
     * image's aspect ratio.
     */
    inner class ImageContentDecorator(wrappee: BaseViewHolder) : ViewHolderDecorator(wrappee) {
        private val imageContentLayout: ImageView = view.findViewById(R.id.landazo_core_image_content_layout)

        override fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            wrapper.bindCommentVM(commentVM, position)
            // FIT_END in right-to-left locales keeps the image against the row's start side.
            imageContentLayout.scaleType =
                if (isRightToLeft) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
            setupImageContent(commentVM.outputs.comment.content)
        }

        private fun setupImageContent(contents: List<Content>) {
            val contentImage = contents.find { it.type == ContentType.IMAGE }
            contentImage?.let {
                // When the original size is unknown the width is null, and that null is passed on
                // as the requested width.
                val calculatedWidth = getContentWidthAccordingToHeight(it, 180)
                showCloudinaryImageContent(
                    context = view.context,
                    imageId = it.imageId,
                    requestedWidth = calculatedWidth,
                    requestedHeight = 180,
                    imageView = imageContentLayout
                )
            }
        }
    }

    /**
     * Uses the same image view as the image decorator, filled from the first ANIMATION content's
     * originalUrl.
     */
    inner class AnimationContentDecorator(wrappee: BaseViewHolder) : ViewHolderDecorator(wrappee) {
        private val imageContentLayout: ImageView = view.findViewById(R.id.landazo_core_image_content_layout)

        override fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            wrapper.bindCommentVM(commentVM, position)
            imageContentLayout.scaleType =
                if (isRightToLeft) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
            setupAnimationContent(commentVM.outputs.comment.content)
        }

        private fun setupAnimationContent(content: List<Content>) {
            val contentAnimation = content.find { it.type == ContentType.ANIMATION }
            contentAnimation?.let {
                showAnimationContent(view.context, it.originalUrl, imageContentLayout)
            }
        }
    }

    /**
     * Shows the first PREVIEW_LINK content's image, title and domain.
     */
    inner class PreviewLinkDecorator(wrappee: BaseViewHolder) : ViewHolderDecorator(wrappee) {

        private val previewLinkLayout: RelativeLayout =
            view.findViewById(R.id.landazo_core_preview_link_content_layout)
        private val previewLinkImage: ImageView =
            previewLinkLayout.findViewById(R.id.landazo_core_preview_link_image)
        private val previewLinkTitle: AppCompatTextView =
            previewLinkLayout.findViewById(R.id.landazo_core_preview_link_text)
        private val previewLinkDomain: AppCompatTextView =
            previewLinkLayout.findViewById(R.id.landazo_core_domain_name)

        override fun bindCommentVM(commentVM: CommentViewModeling, position: Int) {
            wrapper.bindCommentVM(commentVM, position)
            commentVM.outputs.comment.content.find { it.type == ContentType.PREVIEW_LINK }
                ?.let { content ->
                    setupPreviewLinkContent(content)
                }
        }

        private fun setupPreviewLinkContent(content: Content) {
            showPreviewLinkImage(
                context = view.context,
                imageId = content.imageId,
                imageView = previewLinkImage
            )
            previewLinkTitle.text = content.title
            previewLinkDomain.text = content.domain
            // A tap parses previewUrl and opens it with an ACTION_VIEW intent started from the
            // row's context.
            previewLinkLayout.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.previewUrl))
                view.context.startActivity(intent)
            }
        }
    }

    /**
     * Progress row for the next-page marker and for out-of-range positions, tinted with the brand
     * color or the default blue resource.
     */
    inner class LoaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val pbLoadMore: ProgressBar = view.findViewById(R.id.landazo_core_load_more)

        fun bindLoader(position: Int) {
            pbLoadMore.changeProgressColorDynamically(
                brandColor ?: ContextCompat.getColor(
                    view.context,
                    R.color.landazo_core_dark_sky_blue
                )
            )
        }
    }

    inner class HiddenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int) {}
    }

    /**
     * The four removed-comment holders differ only in the string each one writes in bind().
     */
    inner class DeletedViewHolder(view: View) : BaseRemovedViewHolder(view) {
        private val tvCauseRemoval: TextView = view.findViewById(R.id.landazo_core_cause_removal)

        override fun bind() {
            tvCauseRemoval.text = view.context.getString(R.string.landazo_core_this_message_was_deleted)
        }
    }

    inner class MutedViewHolder(view: View) : BaseRemovedViewHolder(view) {
        private val tvCauseRemoval: TextView = view.findViewById(R.id.landazo_core_cause_removal)

        override fun bind() {
            tvCauseRemoval.text = view.context.getString(R.string.landazo_core_this_user_is_muted)
        }
    }

    inner class ReportedViewHolder(view: View) : BaseRemovedViewHolder(view) {
        private val tvCauseRemoval: TextView = view.findViewById(R.id.landazo_core_cause_removal)

        override fun bind() {
            tvCauseRemoval.text = view.context.getString(R.string.landazo_core_this_message_was_reported)
        }
    }

    inner class RejectedViewHolder(view: View) : BaseRemovedViewHolder(view) {
        private val tvCauseRemoval: TextView = view.findViewById(R.id.landazo_core_cause_removal)

        override fun bind() {
            tvCauseRemoval.text = view.context.getString(R.string.landazo_core_this_message_was_rejected)
        }
    }

    /**
     * Holds the full-conversation ad. adViewContainer's visibility and height decide whether the
     * row must be opened again.
     */
    inner class FullConvAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val closeButton: ImageButton = view.findViewById(R.id.close_btn)
        var adViewContainer: ConstraintLayout =
            view.findViewById(R.id.full_conv_ad_container)
        private val cellAdLayout: FrameLayout = view.findViewById(R.id.landazo_core_publisher_ad_view)

        /**
         * Runs once per holder creation. The first ad holder created while showFullConvAd is true
         * records the expansion for all later ones.
         */
        init {
            if (!showFullConvAd) {
                itemView.collapse()
            } else {
                itemView.expand()
                fullConvAdDidExpand = true
            }
        }

        /**
         * When the ad should show but its container is not visible or has zero height, the row is
         * reopened. It opens directly if an expansion already happened, or through expand()
         * otherwise. When the ad should not show, the row is collapsed.
         */
        fun bindAd(position: Int) {
            if (showFullConvAd) {
                if (adViewContainer.visibility != View.VISIBLE ||
                    adViewContainer.height == 0
                ) {
                    if (fullConvAdDidExpand) {
                        itemView.visibility = View.VISIBLE
                        itemView.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    } else {
                        itemView.expand()
                        fullConvAdDidExpand = true
                    }
                }
            } else {
                itemView.collapse()
            }

            // Closing collapses this row and clears showFullConvAd, so later binds keep it
            // collapsed, then notifies the owner.
            closeButton.setOnClickListener {
                itemView.collapse()
                showFullConvAd = false
                onCloseFullConversationAd()
            }

            // Move the shared ad view into this cell unless it is already here
            adView?.run {
                // An Android view can have only one parent, so the ad is detached from its old
                // cell before addView.
                val parent = parent
                if (parent != null) {
                    if (parent == cellAdLayout) return
                    (parent as ViewGroup).removeView(this)
                }
                cellAdLayout.addView(this)
            }
        }
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder, plus the reply
     * depth limit.
     */
    companion object {
        /**
         * Comments at this depth or deeper hide the replies count.
         */
        private const val MAX_REPLY_DEPTH = 6
        /**
         * Also returned for any position outside the current list.
         */
        const val ITEM_LOADER = 0
        const val ITEM_COMMENT = 1
        const val ITEM_REPLY = 2
        const val ITEM_DELETED_COMMENT = 3
        const val ITEM_HIDDEN_COMMENT = 4
        const val ITEM_REPORTED_COMMENT = 5
        const val ITEM_REJECTED_COMMENT = 6
        const val ITEM_COMMENT_WITH_IMAGE = 7
        const val ITEM_COMMENT_WITH_TEXT_AND_IMAGE = 8
        const val ITEM_COMMENT_WITH_ANIMATION = 9
        const val ITEM_COMMENT_WITH_TEXT_AND_ANIMATION = 10
        const val ITEM_REPLY_WITH_IMAGE = 11
        const val ITEM_REPLY_WITH_TEXT_AND_IMAGE = 12
        const val ITEM_REPLY_WITH_ANIMATION = 13
        const val ITEM_REPLY_WITH_TEXT_AND_ANIMATION = 14
        const val ITEM_COMMENT_WITH_LINK = 15
        const val ITEM_COMMENT_WITH_TEXT_AND_LINK = 16
        const val ITEM_REPLY_WITH_LINK = 17
        const val ITEM_REPLY_WITH_TEXT_AND_LINK = 18
        const val ITEM_FULL_CONV_AD = 19
        const val ITEM_MUTED_COMMENT = 20
    }
}
