/*
 * Shows a themed screen that lists notifications and their count. onCreate first injects the
 * activity and then colors the status bar. It attaches an adapter whose item clicks go to
 * NotificationsViewModel, binds the list and the counter view to that view model's LiveData, and
 * only then asks it to read notifications. Callers open the screen through start, which passes a
 * post id and the theme as Intent extras.
 */
package landaZo.core.presentation.flow.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import landaZo.common.options.theme.LandaZoThemeParams
import landaZo.core.R
import landaZo.core.LandaZoSdkManager
import landaZo.core.domain.appenum.ToolbarType
import landaZo.core.presentation.base.BaseMvvmActivity
import landaZo.core.utils.applyThemeBackground
import landaZo.core.utils.setStatusBarColor
import landaZo.core.utils.showLightStatusBar
import landaZo.core.view.notificationsview.NotificationCounterTextView

class NotificationsActivity : BaseMvvmActivity<NotificationsViewModel>(R.layout.landazo_core_activity_notifications) {

    private val toolbarType: ToolbarType = ToolbarType.DEFAULT

    private var notificationsAdapter: NotificationsAdapter? = null

    override fun getToolbarType(): ToolbarType {
        return toolbarType
    }

    override fun getViewModel(): NotificationsViewModel {
        // ViewModelProvider scoped to this activity returns the same NotificationsViewModel on
        // every call, so the repeated getViewModel() calls below all share one instance and its
        // LiveData.
        return ViewModelProvider(this, viewModelFactory).get(NotificationsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected members are set before the base class
        // and the steps below use them; when coreComponent is null, the safe call skips injection
        // entirely.
        LandaZoSdkManager.instance.coreComponent?.injectNotificationActivity(this)
        super.onCreate(savedInstanceState)
        setupStatusBar()
        // The adapter must exist before setupRecyclerView attaches it, otherwise the list would be
        // given a null adapter.
        initAdapter()
        setupRecyclerView()
        observeViewModel()
        setupClickListener()
        // Observers are registered before this request, so its results reach the adapter and the
        // counter view.
        getViewModel().readNotifications()
        applyThemeBackground(
            themeParams,
            findViewById<LinearLayout>(R.id.landazo_core_notification_root),
            findViewById<NotificationCounterTextView>(R.id.landazo_core_notification_counter)
        )
    }

    private fun setupStatusBar() {
        if (themeParams.isDarkModeEnabled(this))
            setStatusBarColor(this, themeParams.darkColor)
        else
            showLightStatusBar(this)
    }

    private fun initAdapter() {
        notificationsAdapter = NotificationsAdapter { notification ->
            getViewModel().onNotificationClicked(notification)
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.landazo_core_notifications_list).apply {
            setHasFixedSize(true)
            adapter = notificationsAdapter
            layoutManager = LinearLayoutManager(this@NotificationsActivity)
        }
    }

    private fun observeViewModel() {
        observe(getViewModel().notificationListLiveData) { notifications ->
            notificationsAdapter?.setNotifications(notifications)
        }

        observe(getViewModel().notificationCounterLiveData) { notifications ->
            findViewById<NotificationCounterTextView>(R.id.landazo_core_notification_counter)
                .setText(notifications.totalCount)
        }
    }

    private fun setupClickListener() {
        findViewById<AppCompatImageView>(R.id.landazo_core_close).setOnClickListener { onBackPressed() }
    }

    companion object {
        /**
         * The Intent carries the post id under the key post_id, and every entry of the theme's
         * bundle is merged into the same extras.
         */
        fun start(context: Context, postId: String, themeParams: LandaZoThemeParams) {
            context.startActivity(Intent(context, NotificationsActivity::class.java).apply {
                putExtra("post_id", postId)
                putExtras(themeParams.toBundle())
            })
        }
    }
}
