// Stand-in for the comments SDK's public surface (landaZo.common.login), not served by any
// registry: what the app does when the SDK needs a signed-in user.
package landaZo.common.login

import android.content.Context

interface LoginDelegate {
    fun startLoginUIFlow(context: Context)
    fun renewSSOAuthentication(userId: String)
}
