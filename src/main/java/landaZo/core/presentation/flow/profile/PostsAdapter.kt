/*
 * Shows a user's posts in a RecyclerView, with an optional loader row that is appended at the end.
 * A single list holds both real posts and one shared PostLoader instance. getItemViewType tells
 * them apart, onCreateViewHolder inflates the matching layout, and only post rows are bound. Every
 * row shows the same user name and avatar, set through setUserName and setUserImageId. Each row's
 * title kind, time, comment, article text and article image come from its own post.
 */
package landaZo.core.presentation.flow.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import landaZo.core.R
import landaZo.core.domain.model.Post
import landaZo.core.domain.model.PostComment
import landaZo.core.domain.model.PostLoader
import landaZo.core.domain.model.PostReply
import landaZo.core.inerfaces.LandaZoErrorHandler
import landaZo.core.utils.FormatHelper
import landaZo.core.utils.showArticleImage
import landaZo.core.utils.showAvatarImage
import landaZo.core.view.ResizableTextView

class PostsAdapter(private val errorHandler: LandaZoErrorHandler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val posts: ArrayList<Post> = ArrayList()
    /**
     * One loader object is reused for every showLoadingBar call, and hideLoadingBar finds it with
     * indexOf, so each hide call removes only the first matching entry.
     */
    private var loadingPost: PostLoader = PostLoader.newInstance()
    /**
     * These values are shared by all rows, and changing them does not notify the adapter, so rows
     * already on screen keep the old values until they are bound again.
     */
    private var userName = ""
    private var userImageId = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only ITEM_COMMENT (0) gets the post layout; any other view type, ITEM_LOADER (1)
        // included, gets the loader layout.
        return if (viewType == ITEM_COMMENT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.landazo_core_item_post, parent, false)
            PostsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.landazo_core_item_loader, parent, false)
            LoaderViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return posts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val post = posts[position]
        // Loader rows have nothing to bind, so only PostsViewHolder is handled here.
        if (holder is PostsViewHolder) holder.bind(post)
    }

    override fun getItemViewType(position: Int): Int {
        return if (posts[position] is PostLoader) ITEM_LOADER else ITEM_COMMENT
    }

    fun showLoadingBar() {
        // The loader goes at the end of the list: with 10 posts it lands at index 10, and that is
        // the position notified.
        posts.add(loadingPost)
        notifyItemInserted(posts.size - 1)
    }

    fun hideLoadingBar() {
        // Notify the position the loader actually occupied before removal
        val index = posts.indexOf(loadingPost)
        if (index >= 0) {
            posts.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun addPosts(posts: List<Post>) {
        // New posts are appended after whatever is already in the list, including a loader row if
        // one is showing, and then every row is redrawn.
        this.posts.addAll(posts)
        notifyDataSetChanged()
    }

    fun setUserName(name: String) {
        this.userName = name
    }

    fun setUserImageId(imageId: String) {
        this.userImageId = imageId
    }

    companion object {
        const val ITEM_COMMENT = 0
        const val ITEM_LOADER = 1
    }

    inner class PostsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val COMMENT_MAX_LINES = 4
        private val formatHelper: FormatHelper = FormatHelper()

        fun bind(post: Post) {
            itemView.findViewById<TextView>(R.id.landazo_core_title).text = getTitle(post)
            itemView.findViewById<TextView>(R.id.landazo_core_time).text =
                formatHelper.timeFormat(itemView.context, post.time)
            itemView.findViewById<ResizableTextView>(R.id.landazo_core_comment).setLandaZoErrorHandler(errorHandler)
            itemView.findViewById<ResizableTextView>(R.id.landazo_core_comment)
                .setResizableText(post.comment, COMMENT_MAX_LINES)
            itemView.findViewById<TextView>(R.id.landazo_core_article_description).text = post.articleDescription
            // The avatar comes from the adapter-wide userImageId, not from the post, so every row
            // shows the same image.
            itemView.context.showAvatarImage(
                userImageId,
                itemView.findViewById<ImageView>(R.id.landazo_core_user_image)
            )
            itemView.context.showArticleImage(
                post.articleImageUrl,
                itemView.findViewById<ImageView>(R.id.landazo_core_article_image)
            )
        }

        private fun getTitle(post: Post): String {
            // A PostComment gets the posted string with userName, and a PostReply also gets the
            // replied-to user's name as a second argument. Any other Post type gets an empty
            // title.
            return if (post is PostComment) {
                itemView.context.getString(R.string.landazo_core_posted, userName)

            } else if (post is PostReply) {
                itemView.context.getString(
                    R.string.landazo_core_replied_to,
                    userName,
                    post.replyToUserName
                )
            } else ""
        }
    }

    inner class LoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
