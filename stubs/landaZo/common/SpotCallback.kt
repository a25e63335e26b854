// Stand-in for the comments SDK's public surface (landaZo.common), not served by any registry:
// the answer callbacks of its calls.
package landaZo.common

interface SpotCallback<T> {
    fun onSuccess(response: T)
    fun onFailure(exception: SpotException)
}

interface SpotVoidCallback {
    fun onSuccess()
    fun onFailure(exception: SpotException)
}

class SpotException(message: String, cause: Exception) : Exception(message, cause)
