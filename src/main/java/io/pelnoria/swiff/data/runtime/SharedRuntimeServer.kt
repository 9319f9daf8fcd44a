/*
 * Lazily creates, starts and caches a single RuntimeServer under the object's lock, using the
 * application context and RuntimeTls; later calls return that same instance.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context

object SharedRuntimeServer {

    private var server: RuntimeServer? = null

    fun get(context: Context): RuntimeServer {
        synchronized(this) {
            return server ?: RuntimeServer(
                RuntimeRequestHandler(context.applicationContext),
                RuntimeTls.get(context),
            ).also {
                it.start()
                server = it
            }
        }
    }
}
