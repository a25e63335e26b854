package landaZo.core.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import landaZo.core.data.remote.model.responses.LandaZoResponse

/**
 * Runs block on Dispatchers.IO and resumes the caller on its own context with the result.
 */
suspend fun <T> onBackground(
    block: suspend () -> T
): T = withContext(Dispatchers.IO) {
    block()
}

/**
 * Retries repository call until a non-error response is returned or maximum retries reached
 *
 * @param times number of maximum retries.
 * @param initialDelay delay for first retry.
 * @param maxDelay maximum delay between retries.
 * @param factor delay multiplier. Next delay is calculated as prev delay multiplied by factor.
 */
suspend inline fun <T> executeWithRetry(
    times: Int = 3,
    initialDelay: Long = 1000L, // 1 second
    maxDelay: Long = 2000L,     // 2 seconds
    factor: Double = 2.0,
    block: suspend () -> LandaZoResponse<T>
): LandaZoResponse<T> {
    var currentDelay = initialDelay
    // Block runs at most times calls: times - 1 here plus the final one below. With times of 1 or
    // less, only the final call runs.
    repeat(times - 1) {
        val response = block()
        if (response !is LandaZoResponse.Error) {
            return response
        }
        delay(currentDelay)
        // With the defaults the waits are 1000 ms then 2000 ms. Later waits stay capped at
        // maxDelay.
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
    }

    // Final attempt
    return block()
}
