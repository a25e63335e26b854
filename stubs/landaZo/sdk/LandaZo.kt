// Stand-in for the comments SDK (landaZo.sdk.LandaZo), not served by any registry: the calls the
// app makes. SSO is the two-step handshake (codeA out, codeB from the app's SSO server back in);
// the pre-conversation fragment shows the conversation and its comments from the comments server.
package landaZo.sdk

import android.content.Context
import androidx.fragment.app.Fragment
import java.util.UUID
import landaZo.common.SpotCallback
import landaZo.common.SpotException
import landaZo.common.SpotVoidCallback
import landaZo.common.login.LoginDelegate
import landaZo.common.model.StartSSOResponse
import landaZo.common.options.ConversationOptions

object LandaZo {
    internal var context: Context? = null
    internal var spotId: String? = null
    internal var loginDelegate: LoginDelegate? = null

    /** codeA of the handshake under way, and the user id once it is completed. */
    private var pendingCodeA: String? = null
    internal var userId: String? = null

    fun init(context: Context, spotId: String) {
        this.context = context.applicationContext
        this.spotId = spotId
    }

    fun setLoginDelegate(delegate: LoginDelegate) {
        loginDelegate = delegate
    }

    private fun notInitialised() = SpotException("LandaZo.init was not called", IllegalStateException())

    fun startSSO(callback: SpotCallback<StartSSOResponse>) {
        if (spotId == null) return callback.onFailure(notInitialised())
        pendingCodeA = UUID.randomUUID().toString()
        callback.onSuccess(StartSSOResponse(pendingCodeA))
    }

    fun completeSSO(codeB: String, callback: SpotCallback<String>) {
        if (pendingCodeA == null || codeB.isEmpty()) {
            return callback.onFailure(SpotException("no SSO handshake under way", IllegalStateException()))
        }
        pendingCodeA = null
        userId = codeB
        callback.onSuccess(codeB)
    }

    fun logout(callback: SpotVoidCallback) {
        if (spotId == null) return callback.onFailure(notInitialised())
        userId = null
        callback.onSuccess()
    }

    fun getPreConversationFragment(conversationId: String, options: ConversationOptions, callback: SpotCallback<Fragment>) {
        if (spotId == null) return callback.onFailure(notInitialised())
        callback.onSuccess(PreConversationFragment.newInstance(conversationId, options.theme))
    }
}
