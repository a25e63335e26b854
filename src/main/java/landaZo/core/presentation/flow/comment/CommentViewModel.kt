/*
 * Backs the screen where a user writes a new comment, a reply or an edit: it turns config, user,
 * options and screen-size inputs into LiveData that the view observes, and sends the finished
 * comment through the create-comment use case. Most derived state is wired in init as chains of
 * MediatorLiveData and CombinedLiveData, so a change in config, user or conversation options flows
 * on to header, description, labels, gif and image-button state. loadInitialState must run first,
 * since action, replyCommentInfo and editCommentInfo feed the later branches. While the user
 * types, a periodic task repeatedly sends typing notifications until posting or stopTypingComment
 * cancels it. Image uploads, gif selection and posting share the imageData, giphy media and
 * loading state that decide the request and whether the post button is enabled.
 */
package landaZo.core.presentation.flow.comment

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.runBlocking
import landaZo.common.analytics.AnalyticsEventType
import landaZo.common.gif.GiphyMedia
import landaZo.common.gif.GiphyRating
import landaZo.common.gif.SpotGiphyProvider
import landaZo.common.options.ConversationOptions
import landaZo.common.options.theme.LandaZoThemeParams
import landaZo.core.Constants
import landaZo.core.R
import landaZo.core.data.remote.model.CreateCommentInfo
import landaZo.core.data.remote.model.EditCommentInfo
import landaZo.core.data.remote.model.ImageContentType
import landaZo.core.data.remote.model.ReplyCommentInfo
import landaZo.core.data.remote.model.responses.LandaZoResponse
import landaZo.core.data.source.preferences.SharedPreferencesProvider
import landaZo.core.domain.PeriodicTask
import landaZo.core.domain.appenum.UserActionEventType
import landaZo.core.domain.appenum.UserRegistrationState
import landaZo.core.domain.exceptions.GuestUserCannotPostCommentException
import landaZo.core.domain.model.Comment
import landaZo.core.domain.model.CommentLabels
import landaZo.core.domain.model.CommentLabelsConfig
import landaZo.core.domain.model.Content
import landaZo.core.domain.model.User
import landaZo.core.domain.model.config.Config
import landaZo.core.domain.repository.AuthorizationRepository
import landaZo.core.domain.usecase.CloudinarySignUseCase
import landaZo.core.domain.usecase.CreateCommentUseCase
import landaZo.core.domain.usecase.CustomizeViewUseCase
import landaZo.core.domain.usecase.EnableCreateCommentNewDesignUseCase
import landaZo.core.domain.usecase.GetConfigUseCase
import landaZo.core.domain.usecase.GetConnectNetworksUseCase
import landaZo.core.domain.usecase.GetGiphyProviderUseCase
import landaZo.core.domain.usecase.SendErrorEventUseCase
import landaZo.core.domain.usecase.SendEventUseCase
import landaZo.core.domain.usecase.StartLoginFlowUseCase
import landaZo.core.domain.usecase.TypingCommentUseCase
import landaZo.core.presentation.base.BaseViewModel
import landaZo.core.utils.CloudinaryFactory
import landaZo.core.utils.CombinedLiveData
import landaZo.core.utils.ResourceProvider
import landaZo.core.utils.coroutine.DispatchersProvider
import landaZo.core.utils.fetchImage

class CommentViewModel @Inject constructor(
    private val createCommentUseCase: CreateCommentUseCase,
    private val resourceProvider: ResourceProvider,
    authorizationRepository: AuthorizationRepository,
    private val startLoginFlowUseCase: StartLoginFlowUseCase,
    private val typingCommentUseCase: TypingCommentUseCase,
    private val errorEventUseCase: SendErrorEventUseCase,
    private val customizeViewUseCase: CustomizeViewUseCase,
    private val cloudinarySignUseCase: CloudinarySignUseCase,
    private val getConnectedNetworksUseCase: GetConnectNetworksUseCase,
    enableCreateCommentNewDesignUseCase: EnableCreateCommentNewDesignUseCase,
    sharedPreferencesProvider: SharedPreferencesProvider,
    dispatchers: DispatchersProvider,
    getConfigUseCase: GetConfigUseCase,
    getGiphyProviderUseCase: GetGiphyProviderUseCase
) : BaseViewModel(
    sharedPreferencesProvider,
    authorizationRepository,
    dispatchers,
    getConfigUseCase,
    resourceProvider
) {

    companion object {
        /**
         * Lower bound, in seconds, for the typing-notification period; startTypingComment uses the
         * larger of this and the interval from notifyTypingIntervalSecLiveData.
         */
        private const val DEFAULT_NOTIFY_TYPING_INTERVAL = 3L
        /**
         * Zero initial delay, so the first typing notification is sent as soon as the periodic
         * task starts.
         */
        private const val INIT_DELAY = 0L
    }

    /**
     * Set by loadInitialState; chooses the post button text and description, and turns off draft
     * caching in edit mode.
     */
    private var action: UserActionEventType? = null
    private var replyCommentInfo: ReplyCommentInfo? = null
    private var editCommentInfo: EditCommentInfo? = null
    /**
     * Attachment sent with the post; set by a finished upload or by fetchImage, and cleared by
     * onGifOrImageRemoved.
     */
    private var imageData: ImageContentType? = null
    /**
     * Both flags keep their false default until setupConfiguration finds an init block in the
     * config.
     */
    private var ssoEnabled = false
    private var forceRegisterEnabled = false
    /**
     * Id of the newest upload; upload callbacks compare against it so results from a replaced
     * upload are dropped.
     */
    private var currentImageId: String? = null

    /**
     * At most one typing task is held; starting replaces it and stopping cancels it and drops the
     * reference.
     */
    private var periodicTask: PeriodicTask<Unit>? = null
    private var typingDelaySeconds: Long = DEFAULT_NOTIFY_TYPING_INTERVAL
    /**
     * Guards startUserTyping so repeated keystrokes do not restart the periodic task.
     */
    private var isUserTyping = false

    /**
     * Pairs the user with a computed registration state; its combiner also pushes guest or
     * registered UI updates as a side effect.
     */
    private val userPostLiveData: CombinedLiveData<User, Boolean, Pair<User, UserRegistrationState>>
    private val hideGuestUiLiveData = MutableLiveData<Unit>()
    private val showGuestUiLiveData = MutableLiveData<Unit>()

    private val commentCreatedOrReplyLiveData = MutableLiveData<Comment?>()
    private val editCommentLiveData = MutableLiveData<EditCommentInfo>()
    private val errorRequestFailedLiveData = MutableLiveData<Int>()
    private val autoRejectedCommentLiveData = MutableLiveData<Comment?>()
    private val cachedCommentTextLiveData = MutableLiveData<String>()
    private val postButtonStateEnabledLiveData = MutableLiveData<Boolean>()
    private val descriptionLiveData: MediatorLiveData<String>
    private val updatePostButtonTextLiveData = MutableLiveData<String>()
    private val commentHintLiveData = MutableLiveData<String>()
    private val progressLiveData = MutableLiveData<Boolean>()

    private val showCommentLabelsConfig = MediatorLiveData<CommentLabelsConfig?>()
    private val commentLabelsConfigLiveData: CombinedLiveData<String?, Config?, CommentLabelsConfig>
    /**
     * Holds the label section name taken from conversation options, which the labels combiner may
     * overwrite with "default".
     */
    private var commentLabelsSectionLiveData: MediatorLiveData<String?>
    private var disableImageButtonLiveData: MediatorLiveData<Boolean>
    private var isLargeScreenLiveData = MutableLiveData<Boolean>()
    private var extractDataLiveData = MutableLiveData<CreateCommentInfo?>()
    /**
     * Starts with default-built options so the label-section and header chains have a value before
     * loadInitialState posts the real ones.
     */
    private var conversationOptionsLiveData = MutableLiveData<ConversationOptions?>(
        ConversationOptions.Builder().build()
    )
    private var imageLoadingLiveData = MutableLiveData<Boolean>()

    /**
     * Decides whether the article header may be shown; fed by both the options flag and the
     * label-hiding rule.
     */
    private var showArticleHeaderLiveData: MediatorLiveData<Boolean>
    private var hideArticleDataForLabelsLiveData: CombinedLiveData<CommentLabelsConfig?, Boolean, Boolean>
    private var articleHeaderLiveData: MediatorLiveData<CreateCommentInfo?>
    private var articleReplyMessageLiveData: MediatorLiveData<String?>

    // Gif
    private val showGiphyFragmentLiveData = MutableLiveData<GiphyRating>()
    private val giphyMediaLiveData = MutableLiveData<GiphyMedia?>()
    private val gifButtonVisibility: MediatorLiveData<Boolean>
    private val giphyProviderLiveData: MediatorLiveData<SpotGiphyProvider?>
    val enableCreateCommentNewDesign = enableCreateCommentNewDesignUseCase.isEnabled

    private val showLoginButtonLiveData = MutableLiveData<Boolean>()
    private val showNicknameLiveData = MutableLiveData<Boolean>()
    fun getNickname(): String = sharedPreferencesProvider.getNickname()

    /**
     * Must run before posting, since it stores the reply and edit data and the action the other
     * methods branch on. Extract data is published only when both title and image URL are present;
     * a title with a null image URL publishes null, which hides the header.
     */
    fun loadInitialState(
        extractData: CreateCommentInfo?,
        action: UserActionEventType,
        replyCommentInfo: ReplyCommentInfo?,
        editCommentInfo: EditCommentInfo?,
        conversationOptions: ConversationOptions
    ) {
        this.replyCommentInfo = replyCommentInfo
        this.editCommentInfo = editCommentInfo
        this.action = action
        if (extractData?.articleTitle == null || extractData.articleImageUrl == null) {
            extractDataLiveData.postValue(null)
        } else {
            extractDataLiveData.postValue(extractData)
        }
        conversationOptionsLiveData.postValue(conversationOptions)
        // Edit data reaches the view only for an edit action that carries non-null edit info.
        if (this.action == UserActionEventType.EDIT_COMMENT && (editCommentInfo != null)) {
            editCommentLiveData.postValue(editCommentInfo)
        }
        setupCommentHint(action)
        checkShouldShowLoginButton()
    }

    /**
     * A null config or a config without init leaves ssoEnabled and forceRegisterEnabled unchanged.
     */
    fun setupConfiguration(config: Config?) {
        config?.init?.let { init ->
            ssoEnabled = init.ssoEnabled
            forceRegisterEnabled = init.policyForceRegister
        }
    }

    fun setIsLargeScreen(isLarge: Boolean) {
        isLargeScreenLiveData.postValue(isLarge)
    }

    /**
     * Order matters here: each source such as commentLabelsSectionLiveData or
     * hideArticleDataForLabelsLiveData is created before the chain that reads it.
     */
    init {
        commentLabelsSectionLiveData = MediatorLiveData()
        commentLabelsSectionLiveData.addSource(conversationOptionsLiveData) { options ->
            commentLabelsSectionLiveData.value = options?.commentLabelsSection
        }
        // Yields a labels config only when config, section and shared are all non-null and labels
        // are enabled in shared config; otherwise null.
        commentLabelsConfigLiveData = CombinedLiveData(
            commentLabelsSectionLiveData,
            configLiveData,
            combiner = { commentLabelsSection, config ->
                if (config != null && commentLabelsSection != null && config.shared != null &&
                    config.shared.commentLabelsEnabled
                ) {
                    // Fall back to the default section when the requested one isn't configured
                    if (!config.shared.commentLabelsConfig.containsKey(commentLabelsSection)
                        && commentLabelsSection != "default"
                    ) {
                        // Example: section "sports" missing from the map posts "default" and this
                        // pass returns null for the missing key; the posted value changes the
                        // section source so a later combine can use the default entry. If
                        // "default" itself is missing, nothing is posted and the result stays
                        // null.
                        commentLabelsSectionLiveData.postValue("default")
                    }
                    config.shared.commentLabelsConfig[commentLabelsSection]
                } else {
                    null
                }
            }
        )
        showCommentLabelsConfig.addSource(commentLabelsConfigLiveData) { labelsConfig ->
            showCommentLabelsConfig.value = labelsConfig
        }

        // The provider is recomputed on every config emission; the emitted config value itself is
        // not read.
        giphyProviderLiveData = MediatorLiveData()
        giphyProviderLiveData.addSource(configLiveData) {
            giphyProviderLiveData.value = getGiphyProviderUseCase.execute()
        }
        gifButtonVisibility = MediatorLiveData()
        gifButtonVisibility.addSource(giphyProviderLiveData) { giphyProvider ->
            gifButtonVisibility.value = giphyProvider != null
        }

        disableImageButtonLiveData = MediatorLiveData()
        // Example: all needed permissions declared and no disableImageUploadButton set gives
        // false, so the button stays enabled; one missing permission gives true whatever the
        // config says.
        disableImageButtonLiveData.addSource(configLiveData) { config ->
            val declaredPermissions = resourceProvider.getAppDeclairedPermissions() ?: emptyArray()
            // Image upload stays disabled unless every needed permission is declared by the app
            disableImageButtonLiveData.value =
                if (Constants.NEEDED_PERMISSIONS_FOR_IMAGE.all { declaredPermissions.contains(it) }) {
                    config.conversationConfig?.disableImageUploadButton ?: false
                } else {
                    true
                }
        }

        // The user and force-register flag combine into a registration state, which also updates
        // guest UI, nickname visibility and button text.
        userPostLiveData = CombinedLiveData(
            userLiveData,
            policyForceRegisterLiveData,
            combiner = { user, forceRegister ->
                val registrationState = getRegistrationState(user, forceRegister)
                setupViewRegardingRegistrationState(registrationState)

                Pair(user, registrationState)
            }
        )

        // True only when a labels config exists and the screen is known not to be large; a null
        // isLargeScreen gives false.
        hideArticleDataForLabelsLiveData = CombinedLiveData(
            commentLabelsConfigLiveData,
            isLargeScreenLiveData,
            combiner = { labelsConfig, isLargeScreen ->
                labelsConfig != null && isLargeScreen == false
            }
        )

        // Starts true, then takes whichever source emitted last, so a label-hiding update can
        // override the options flag and the reverse.
        showArticleHeaderLiveData = MediatorLiveData()
        showArticleHeaderLiveData.value = true
        showArticleHeaderLiveData.addSource(conversationOptionsLiveData) { options ->
            showArticleHeaderLiveData.value = options?.showArticleHeader ?: true
        }
        showArticleHeaderLiveData.addSource(hideArticleDataForLabelsLiveData) { hideArticle ->
            showArticleHeaderLiveData.value = hideArticle != true
        }

        // Carries the extract data while the header is allowed, else null; it feeds the
        // description choice below.
        articleHeaderLiveData = MediatorLiveData()
        articleHeaderLiveData.value = null
        articleHeaderLiveData.addSource(
            CombinedLiveData(
                extractDataLiveData,
                showArticleHeaderLiveData,
                combiner = { extractData, showArticleHeader ->
                    if (showArticleHeader == true) extractData else null
                }
            )
        ) { createCommentInfo ->
            articleHeaderLiveData.value = createCommentInfo
        }

        // Reads replyCommentInfo at emission time; if hiding is false and there is no reply
        // message, nothing is posted and the previous value stays.
        articleReplyMessageLiveData = MediatorLiveData()
        articleReplyMessageLiveData.addSource(hideArticleDataForLabelsLiveData) { hideArticle ->
            if (hideArticle == false) {
                replyCommentInfo?.replyMessage?.let(articleReplyMessageLiveData::postValue)
            } else {
                articleReplyMessageLiveData.postValue(null)
            }
        }

        // Posts only non-null text, so a reply without a creator name leaves the description
        // unchanged.
        descriptionLiveData = MediatorLiveData()
        descriptionLiveData.addSource(articleHeaderLiveData) { createCommentInfo ->
            getDescriptionText(createCommentInfo != null)?.let {
                descriptionLiveData.postValue(it)
            }
        }
    }

    /**
     * The login button is shown when at least one connected network is returned; an error only
     * sends an error event and posts no visibility value.
     */
    private fun checkShouldShowLoginButton() = execute {
        val response = getConnectedNetworksUseCase.execute()
        if (response is LandaZoResponse.Success) {
            showLoginButtonLiveData.postValue(response.data.isNotEmpty())
        } else if (response is LandaZoResponse.Error) {
            val errorEvent = errorEventCreator.createNativeError(response.error.toString())
            sendErrorEventUseCase.execute(currentPostId, errorEvent)
        }
    }

    /**
     * Maps registration state to guest UI, nickname field and button text. Only
     * GUEST_CAN_POST_WITH_NICKNAME can show guest UI, and only when SSO is enabled; the else
     * branch leaves the UI as is.
     */
    private fun setupViewRegardingRegistrationState(registrationState: UserRegistrationState) {
        when (registrationState) {
            UserRegistrationState.REGISTERED -> {
                hideGuestUiLiveData.postValue(Unit)
                updatePostButtonTextLiveData.postValue(getPostButtonTextForUserAction(action))
                showNicknameLiveData.postValue(false)
            }
            UserRegistrationState.GUEST_NOT_ALLOW_POST -> {
                hideGuestUiLiveData.postValue(Unit)
                updatePostButtonTextLiveData.postValue(resourceProvider.getString(R.string.landazo_core_log_in_to_post))
                showNicknameLiveData.postValue(false)
            }
            UserRegistrationState.GUEST_CAN_POST -> {
                hideGuestUiLiveData.postValue(Unit)
                showNicknameLiveData.postValue(true)
                updatePostButtonTextLiveData.postValue(getPostButtonTextForUserAction(action))
            }
            UserRegistrationState.GUEST_CAN_POST_WITH_NICKNAME -> {
                if (ssoEnabled) {
                    showGuestUiLiveData.postValue(Unit)
                } else {
                    hideGuestUiLiveData.postValue(Unit)
                }
                showNicknameLiveData.postValue(true)
                updatePostButtonTextLiveData.postValue(getPostButtonTextForUserAction(action))
            }
            else -> {
            }
        }
    }

    private fun getPostButtonTextForUserAction(userAction: UserActionEventType?) = when (userAction) {
        UserActionEventType.EDIT_COMMENT -> resourceProvider.getString(R.string.landazo_core_edit)
        else -> resourceProvider.getString((R.string.landazo_core_post))
    }

    /**
     * Checks run in order: a registered user wins first. Example: an unregistered user with
     * forceRegister false and an empty nickname gives GUEST_CAN_POST_WITH_NICKNAME; a null
     * forceRegister falls through to GUEST_NOT_ALLOW_POST.
     */
    private fun getRegistrationState(user: User?, forceRegister: Boolean?): UserRegistrationState {
        return when {
            user != null && user.registered -> UserRegistrationState.REGISTERED
            forceRegister == false && getNickname().isEmpty() -> UserRegistrationState.GUEST_CAN_POST_WITH_NICKNAME
            forceRegister == false && getNickname().isNotEmpty() -> UserRegistrationState.GUEST_CAN_POST
            else -> UserRegistrationState.GUEST_NOT_ALLOW_POST
        }
    }

    private fun getPostButtonTextForSSOFlow(ssoEnabled: Boolean) = when (ssoEnabled) {
        true -> resourceProvider.getString(R.string.landazo_core_post)
        false -> resourceProvider.getString(R.string.landazo_core_log_in_to_post)
    }

    /**
     * Only replies get a hint; other actions leave the hint LiveData without a value.
     */
    private fun setupCommentHint(userAction: UserActionEventType?) = if (userAction ==
        UserActionEventType.REPLY_COMMENT
    ) {
        commentHintLiveData.postValue(resourceProvider.getString(R.string.landazo_core_type_your_reply))
    } else {
        /* no-op */
    }

    /**
     * Example: ADD_COMMENT with a visible header gives the commenting-on text, without one the
     * add-a-comment text; replies format the creator name and give null when it is missing.
     */
    private fun getDescriptionText(hasHeader: Boolean) = when (action) {
        UserActionEventType.ADD_COMMENT -> {
            if (hasHeader) {
                resourceProvider.getString(R.string.landazo_core_commenting_on)
            } else {
                resourceProvider.getString(R.string.landazo_core_add_a_comment)
            }
        }
        UserActionEventType.EDIT_COMMENT ->
            resourceProvider.getString(R.string.landazo_core_edit_a_comment)
        else -> {
            replyCommentInfo?.commentCreatorName?.run {
                resourceProvider.getString(R.string.landazo_core_replying_to_bold, this)
            }
        }
    }

    fun uploadCachedMessageData() {
        cachedCommentTextLiveData.postValue(sharedPreferencesProvider.getCashedCommentMessage())
    }

    /**
     * Sends analytics and stops typing notifications before the request, then builds the request
     * from current state: gif, image, user and state, nickname, reply, labels and edit id. An
     * auto-rejected comment turns progress off; an accepted one clears the draft and posts the
     * comment while progress stays on. Both failure callbacks go to postError, which caches the
     * message again.
     */
    fun postMessage(message: String, labelIds: List<String>?) {
        execute(
            block = {
                trackPostCommentEvent(replyCommentInfo?.parentId)
                stopTypingComment()

                progressLiveData.postValue(true)
                val createCommentEntity = createCommentUseCase.execute(
                    CreateCommentUseCase.InParams(
                        postId = currentPostId,
                        message = message,
                        giphy = giphyMediaLiveData.value,
                        imageData = imageData,
                        userValue = userPostLiveData.value?.first,
                        nickname = sharedPreferencesProvider.getNickname(),
                        userState = userPostLiveData.value?.second,
                        replyData = replyCommentInfo,
                        labels = getLabelsFromIds(labelIds),
                        editCommentId = editCommentInfo?.messageId
                    )
                )
                if (createCommentEntity.isAutoRejected) {
                    progressLiveData.postValue(false)
                    autoRejectedCommentLiveData.postValue(createCommentEntity)
                } else {
                    cachedCommentValue(null)
                    commentCreatedOrReplyLiveData.postValue(createCommentEntity)
                }
            },
            onFailedTokenExpired = { error ->
                postError(error, message)
            },
            onFailedFallback = { error ->
                postError(error, message)
            }
        )
    }

    /**
     * In edit mode the draft cache is never touched, so a stored new-comment draft outlives an
     * edit; a null message clears the draft.
     */
    fun cachedCommentValue(message: String?) {
        if (action == UserActionEventType.EDIT_COMMENT) {
            return
        }
        sharedPreferencesProvider.cashedCommentMessage(message)
    }

    fun startUserTyping() = when (isUserTyping) {
        true -> Unit
        false -> {
            isUserTyping = true
            startTypingComment()
        }
    }

    /**
     * Example: minSelected 2 with 1 label selected gives selectedLabels false. An unregistered
     * user under forced registration always gets an enabled button, since clicking starts login; a
     * guest without forced registration also needs a non-empty nickname. An image still uploading
     * keeps the button disabled.
     */
    fun updatePostButtonStateIfNeeded(message: String?, nickname: String?, selectedLabelsCount: Int) {
        val labelsConfig = commentLabelsConfigLiveData.value
        val selectedLabels = labelsConfig?.minSelected == null ||
            !(labelsConfig.minSelected != null && selectedLabelsCount < labelsConfig.minSelected)
        val nicknameExists = nickname?.isNotEmpty() ?: false
        val textContentOk = hasAnyContent(message) && selectedLabels && imageLoadingLiveData.value != true
        val isStateValid = when {
            !isUserRegistered() && forceRegisterEnabled -> true
            isUserRegistered() && textContentOk -> true
            !isUserRegistered() && !forceRegisterEnabled && textContentOk && nicknameExists -> true
            else -> false
        }
        postButtonStateEnabledLiveData.postValue(isStateValid)
    }

    /**
     * A whitespace-only message counts as empty unless a gif or image is attached.
     */
    private fun hasAnyContent(message: String?) =
            (message?.trim()?.isNotEmpty()) ?: false || giphyMediaLiveData.value != null || imageData != null

    /**
     * The period never drops below the default: a server interval of 1 gives 3 seconds, 10 gives
     * 10, and a missing value gives 3. The old task is cancelled right away and again inside
     * execute before it is replaced.
     */
    private fun startTypingComment() {
        val typingEventInterval = notifyTypingIntervalSecLiveData.value ?: 0L
        typingDelaySeconds = max(DEFAULT_NOTIFY_TYPING_INTERVAL, typingEventInterval)
        periodicTask?.cancel()
        execute {
            periodicTask?.cancel()
            periodicTask = PeriodicTask(
                INIT_DELAY,
                typingDelaySeconds,
                TimeUnit.SECONDS
            )
            periodicTask?.start(
                sendTypingComment = ::sendTypingComment,
                doOnTypingCommentReceivedFutureSchedule = ::onTypingCommentReceived,
                doOnTypingErrorFutureSchedule = ::typingError
            )
        }
    }

    fun stopTypingComment() {
        isUserTyping = false
        periodicTask?.cancel()
        periodicTask = null
    }

    /**
     * Turns progress off, caches the message so it can be restored, and shows the generic
     * unable-to-post message.
     */
    private fun postError(throwable: Throwable, message: String?) {
        progressLiveData.postValue(false)
        throwable.printStackTrace()
        cachedCommentValue(message)
        errorRequestFailedLiveData.postValue(R.string.landazo_core_unable_post_comment)
    }

    /**
     * runBlocking lets the task's plain callback call the suspending use case; a top-level comment
     * has no parent and sends an empty string.
     */
    private fun sendTypingComment() {
        runBlocking {
            typingCommentUseCase.execute(currentPostId, replyCommentInfo?.parentId ?: "")
        }
    }

    /**
     * The next run is scheduled with the same delay whatever the result.
     */
    private fun onTypingCommentReceived(typingData: Unit, nextFutureSchedule: (Long) -> Future<*>) {
        nextFutureSchedule(typingDelaySeconds)
    }

    /**
     * Errors reschedule the same way, so a failed notification does not stop the loop; only cancel
     * does.
     */
    private fun typingError(exception: Throwable, nextFutureSchedule: (Long) -> Future<*>) {
        nextFutureSchedule(typingDelaySeconds)
    }

    // Giphy Feature
    fun openGifClicked() {
        // Opens the gif picker with the rating taken from config.
        showGiphyFragmentLiveData.value = getGiphyRatingType()
    }

    fun onGifSelected(media: GiphyMedia) {
        giphyMediaLiveData.value = media
    }

    /**
     * Clears both attachment kinds; setting loading to false also makes any pending upload success
     * callback skip its result.
     */
    fun onGifOrImageRemoved() {
        giphyMediaLiveData.value = null
        imageData = null
        imageLoadingLiveData.value = false
    }

    /**
     * Each upload gets a fresh id and becomes currentImageId, so a success or failure callback
     * from an earlier upload leaves the newer image alone. The bitmap is sent as a base64 JPEG data
     * URI.
     */
    fun uploadImage(bitmap: Bitmap) {
        // Loading turns on before the upload starts, which disables posting through
        // updatePostButtonStateIfNeeded.
        imageLoadingLiveData.postValue(true)
        val imageId = UUID.randomUUID().toString()
        val imgStr = "data:image/jpeg;base64," + Base64.encodeToString(getBytesFromBitmap(bitmap), Base64.DEFAULT)
        currentImageId = imageId
        execute {
            CloudinaryFactory.instance.uploadToCloudinary(cloudinarySignUseCase, currentPostId, imageId, imgStr,
                { width, height ->
                    // Ignore results of an upload that was removed or replaced meanwhile
                    if (imageLoadingLiveData.value == true && currentImageId == imageId) {
                        imageData = ImageContentType(width = width, height = height, imageId = imageId)
                        imageLoadingLiveData.postValue(false)
                    }
                },
                { errorString ->
                    execute {
                        val errorEvent = errorEventCreator.createNativeError(errorString)
                        errorEventUseCase.execute(currentPostId, errorEvent)
                    }
                    errorRequestFailedLiveData.postValue(R.string.landazo_core_general_error)
                    // The error message and error event are sent in every case, but the attachment
                    // is cleared only if this upload is still the current one.
                    if (currentImageId == imageId) onGifOrImageRemoved()
                }
            )
        }
    }

    /**
     * Compresses at JPEG quality 100 into an in-memory stream.
     */
    private fun getBytesFromBitmap(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * Posts when the user is registered or gave a non-empty nickname without forced registration;
     * otherwise starts login and tracks the login click. A non-null nickname is saved before
     * posting, even an empty one from a registered user.
     */
    fun onSignUpOrPostClicked(
        messageData: String,
        nickname: String?,
        labelIds: List<String>?,
        activityContext: Context,
        themeParams: LandaZoThemeParams
    ) {
        if (isUserRegistered() || (nickname != null && nickname.isNotEmpty() && !forceRegisterEnabled)) {
            if (nickname != null) {
                sharedPreferencesProvider.saveNickname(nickname)
            }
            postMessage(messageData, labelIds)
        } else {
            startLoginFlow(activityContext, themeParams)
            trackLoginFromCreatePostClickedEvent()
        }
    }

    /**
     * Returns null when no section is set or no ids are given, so the request then carries no
     * labels.
     */
    private fun getLabelsFromIds(labelIds: List<String>?): CommentLabels? {
        return if (commentLabelsSectionLiveData.value != null && !labelIds.isNullOrEmpty()) {
            CommentLabels(commentLabelsSectionLiveData.value, labelIds)
        } else {
            null
        }
    }

    /**
     * False until userPostLiveData has a value, so early calls treat the user as a guest.
     */
    private fun isUserRegistered(): Boolean {
        return userPostLiveData.value?.second == UserRegistrationState.REGISTERED
    }

    /**
     * Only an error response is handled: a guest-cannot-post error gets its own message, others
     * the generic one, and an error event is sent in the background.
     */
    fun startLoginFlow(activityContext: Context, themeParams: LandaZoThemeParams) {
        when (val response = startLoginFlowUseCase.execute(activityContext, currentPostId, themeParams)) {
            is LandaZoResponse.Error -> {
                errorRequestFailedLiveData.postValue(
                    when (response.error) {
                        is GuestUserCannotPostCommentException -> R.string.landazo_core_guest_unable_post_comment
                        else -> R.string.landazo_core_unable_post_comment
                    }
                )
                execute {
                    val errorEvent = errorEventCreator.createNativeError(response.error.toString())
                    errorEventUseCase.execute(currentPostId, errorEvent)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Maps the config level letter to a rating; any other value, including null, gives PG13.
     */
    private fun getGiphyRatingType(): GiphyRating {
        return when (configLiveData.value?.init?.giphyLevel) {
            "G" -> GiphyRating.G
            "Y" -> GiphyRating.Y
            "R" -> GiphyRating.R
            "PG" -> GiphyRating.PG
            else -> GiphyRating.PG13
        }
    }

    /**
     * Both overrides hand styling to customizeViewUseCase, the second through its comment-creation
     * button method.
     */
    override fun customizeNavigationTitleTextView(textView: TextView, isDarkModeEnabled: Boolean) {
        customizeViewUseCase.customizeNavigationTitleTextView(textView, isDarkModeEnabled)
    }

    override fun customizeCommentActionButton(button: Button, isDarkModeEnabled: Boolean) {
        customizeViewUseCase.customizeCommentCreationActionButton(button, isDarkModeEnabled)
    }

    /**
     * Getters expose read-only LiveData, except giphy media, which is returned as MutableLiveData.
     */
    fun getUserPostLiveData(): LiveData<Pair<User, UserRegistrationState>?> = userPostLiveData
    fun getCommentCreatedOrReplyLiveData(): LiveData<Comment?> = commentCreatedOrReplyLiveData
    fun getErrorRequestFailedLiveData(): LiveData<Int> = errorRequestFailedLiveData
    fun getAutoRejectedCommentLiveData(): LiveData<Comment?> = autoRejectedCommentLiveData
    fun getProgressLiveData(): LiveData<Boolean> = progressLiveData
    fun getCachedCommentTextLiveData(): LiveData<String> = cachedCommentTextLiveData
    fun getPostButtonStateEnabledLiveData(): LiveData<Boolean> = postButtonStateEnabledLiveData
    fun getDescriptionLiveData(): LiveData<String> = descriptionLiveData
    fun getCommentHintLiveData(): LiveData<String> = commentHintLiveData
    fun getUpdatePostButtonTextLiveData(): LiveData<String> = updatePostButtonTextLiveData
    fun getArticleHeaderData(): LiveData<CreateCommentInfo?> = articleHeaderLiveData
    fun getCommentLabelsConfigLiveData(): LiveData<CommentLabelsConfig?> = showCommentLabelsConfig
    fun getArticleReplyMessageLiveData(): LiveData<String?> = articleReplyMessageLiveData
    fun getGiphyMediaLiveData(): MutableLiveData<GiphyMedia?> = giphyMediaLiveData
    fun getGifButtonVisibility(): LiveData<Boolean> = gifButtonVisibility
    fun getShowGiphyFragmentLiveData(): LiveData<GiphyRating> = showGiphyFragmentLiveData
    fun getDisableImageButtonLiveData(): LiveData<Boolean> = disableImageButtonLiveData
    fun getimageLoadingLiveData(): LiveData<Boolean> = imageLoadingLiveData
    fun getShowNicknameLiveData(): LiveData<Boolean> = showNicknameLiveData
    fun getShowLoginButtonLiveData(): LiveData<Boolean> = showLoginButtonLiveData
    fun getGiphyProviderLiveData(): LiveData<SpotGiphyProvider?> = giphyProviderLiveData
    fun getEditCommentLiveData(): LiveData<EditCommentInfo> = editCommentLiveData

    /**
     * parentId is null for a top-level comment and the reply parent otherwise.
     */
    private fun trackPostCommentEvent(parentId: String?) {
        execute {
            sendEventUseCase.sendEvent(
                AnalyticsEventType.COMMENT_POST_CLICKED,
                SendEventUseCase.InParam(
                    postId = currentPostId,
                    conversationId = parentId
                )
            )
        }
    }

    /**
     * Tagged with the comment-sign-up target type so this login click can be told apart in
     * analytics.
     */
    private fun trackLoginFromCreatePostClickedEvent() {
        execute {
            sendEventUseCase.sendEvent(
                AnalyticsEventType.LOGIN_CLICKED,
                SendEventUseCase.InParam(
                    postId = currentPostId,
                    targetType = "comment-sign-up"
                )
            )
        }
    }

    /**
     * Loads the image into the view, and when id, width and height are all present, stores them as
     * imageData so a later postMessage sends this image as its attachment.
     */
    fun fetchImage(imageContent: Content, imageView: ImageView) {
        imageView.context.fetchImage(imageContent, imageView)
        imageContent.imageId?.let { imageId ->
            imageContent.originalWidth?.let { originalWidth ->
                imageContent.originalHeight?.let { originalHeight ->
                    this.imageData = ImageContentType(
                        imageId = imageId,
                        width = originalWidth,
                        height = originalHeight
                    )
                }
            }
        }
    }
}
