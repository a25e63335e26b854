// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// the answer callbacks of its API calls.
package com.gigya.android.sdk

import com.gigya.android.sdk.network.GigyaError

abstract class GigyaCallback<T> {
    abstract fun onSuccess(obj: T)
    abstract fun onError(error: GigyaError)
}

abstract class GigyaLoginCallback<T> : GigyaCallback<T>()
