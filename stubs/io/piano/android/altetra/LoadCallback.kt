// Stand-in for the Altetra DMP SDK (io.piano.android.altetra), not served by any registry: the answer
// of a load, given on the main thread.
package io.piano.android.altetra

interface LoadCallback<T> {
    fun onSuccess(result: T)
    fun onError(e: Throwable)
}
