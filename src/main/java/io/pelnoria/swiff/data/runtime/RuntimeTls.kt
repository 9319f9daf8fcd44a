/*
 * Hands out one shared TlsInterceptor, built over a "tls" directory under the app's files
 * directory.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import java.io.File

// One process-wide TLS interceptor, created lazily on first use.
internal object RuntimeTls {
    @Volatile private var interceptor: TlsInterceptor? = null

    /**
     * Double-checked locking: the volatile read skips the lock once the interceptor is set, and
     * the second check inside the lock stops two racing threads from each building one. Only the
     * first caller's context is used.
     */
    fun get(context: Context): TlsInterceptor =
        interceptor ?: synchronized(this) {
            interceptor ?: TlsInterceptor(File(context.applicationContext.filesDir, "tls"))
                .also { interceptor = it }
        }
}
