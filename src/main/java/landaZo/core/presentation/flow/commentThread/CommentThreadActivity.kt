/*
 * Hosts a comment-thread screen inside a single fragment container. The companion factory packs a
 * comment id, post id, theme params and conversation options into an Intent, and onCreate reads
 * them back to build a CommentThreadFragment. Before calling super.onCreate, onCreate initialises
 * the SDK's dependency graph and injects this activity.
 */
package landaZo.core.presentation.flow.commentThread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import landaZo.common.options.ConversationOptions
import landaZo.common.options.theme.LandaZoThemeParams
import landaZo.core.R
import landaZo.core.LandaZoSdkManager
import landaZo.core.domain.appenum.ToolbarType
import landaZo.core.presentation.base.BaseMvvmActivity

/**
 * These are the Intent extra keys. newInstance writes them and onCreate reads them, so both places
 * must use the same values.
 */
private const val COMMENT_ID = "comment_id"
private const val POST_ID = "post_id"

internal class CommentThreadActivity : BaseMvvmActivity<CommentThreadActivityViewModel>(R.layout.landazo_core_activity_comment_thread) {

    private var commentThreadFragment: CommentThreadFragment? = null
    override val toolbarType: ToolbarType = ToolbarType.DEPEND_ON_BRAND_COLOUR


    /**
     * Each access goes through ViewModelProvider, which returns the one instance scoped to this
     * activity rather than creating a new one.
     */
    override val viewModel: CommentThreadActivityViewModel
        get() = ViewModelProvider(this, viewModelFactory).get(CommentThreadActivityViewModel::class.java)


    companion object {
         fun newInstance(
            context: Context,
            commentId: String,
            postId: String,
            themeParams: LandaZoThemeParams,
            conversationOptions: ConversationOptions
        ): Intent {
            return Intent(context, CommentThreadActivity::class.java)
                .putExtra(COMMENT_ID, commentId)
                .putExtra(POST_ID, postId)
                .putExtras(themeParams.toBundle())
                .putExtra("conversation_options", conversationOptions.toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        LandaZoSdkManager.getInstance().initDagger(this)
        // coreComponent is nullable, so if it is null the injection is silently skipped.
        LandaZoSdkManager.getInstance().coreComponent?.injectCommentThreadActivity(this)
        super.onCreate(savedInstanceState)

        val fragmentManager = supportFragmentManager
        // A fragment is built only when none is found in thread_fragment_container; otherwise
        // commentThreadFragment stays null.
        if (fragmentManager.findFragmentById(R.id.thread_fragment_container) == null) {
            val transaction = fragmentManager.beginTransaction()

            // Missing extras become empty strings, so the fragment always receives non-null ids.
            val commentId = intent.getStringExtra(COMMENT_ID) ?: ""
            val postId = intent.getStringExtra(POST_ID) ?: ""
            // This literal key must match the one used in newInstance.
            val conversationOptions = ConversationOptions.fromBundle(intent.getBundleExtra("conversation_options"))

            commentThreadFragment = CommentThreadFragment.newInstance(commentId,postId,getThemeParams(), conversationOptions)

            commentThreadFragment?.let {
                // commit() schedules the transaction rather than running it at once.
                transaction.replace(R.id.thread_fragment_container, it).commit()
            }
        }
    }
}
