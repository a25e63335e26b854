// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// a session as set through Gigya.setSession.
package com.gigya.android.sdk.session

class SessionInfo(val sessionSecret: String, val sessionToken: String)
