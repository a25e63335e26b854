/*
 * Sends SDK log messages to Android's Log class under a shared tag. The five shorthand methods
 * each fix a level and pass no tag, so their output always goes under the base tag, while log
 * itself can add a suffix.
 */
package landaZo.core.utils.logger

import android.util.Log

internal object OWLogger {

    private const val LOG_TAG = "OpenWebSDK"

    fun d(message: String, throwable: Throwable? = null) =
        log(logLevel = OWLogLevel.DEBUG, message = message, throwable = throwable)

    fun e(message: String, throwable: Throwable? = null) =
        log(logLevel = OWLogLevel.ERROR, message = message, throwable = throwable)

    fun i(message: String, throwable: Throwable? = null) =
        log(logLevel = OWLogLevel.INFO, message = message, throwable = throwable)

    fun v(message: String, throwable: Throwable? = null) =
        log(logLevel = OWLogLevel.VERBOSE, message = message, throwable = throwable)

    fun w(message: String, throwable: Throwable? = null) =
        log(logLevel = OWLogLevel.WARN, message = message, throwable = throwable)

    fun log(
        logLevel: OWLogLevel,
        tag: String? = null,
        message: String,
        throwable: Throwable? = null
    ) {
        // A tag of "net" gives "OpenWebSDK_net"; a null tag keeps the plain base tag.
        val logTag: String = if (tag != null) "${LOG_TAG}_$tag" else LOG_TAG
        when (logLevel) {
            OWLogLevel.DEBUG -> Log.d(logTag, message, throwable)
            OWLogLevel.ERROR -> Log.e(logTag, message, throwable)
            OWLogLevel.INFO -> Log.i(logTag, message, throwable)
            OWLogLevel.VERBOSE -> Log.v(logTag, message, throwable)
            OWLogLevel.WARN -> Log.w(logTag, message, throwable)
        }
    }
}
