/*
 * Runs a block and wraps its outcome in a Result, but rethrows CancellationException so
 * cancellation still propagates instead of becoming a failure.
 */
package io.pelnoria.swiff.data

import java.util.concurrent.CancellationException

inline fun <T> runCatchingCancellable(function: () -> T): Result<T> =
    try {
        Result.success(function())
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (error: Throwable) {
        Result.failure(error)
    }
