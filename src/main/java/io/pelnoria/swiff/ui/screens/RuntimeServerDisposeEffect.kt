/*
 * On dispose, removes the runtime server's proxy handler and turns off TLS interception.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import io.pelnoria.swiff.data.runtime.RuntimeServer

internal class RuntimeServerDisposeEffect(
    private val runtimeServer: Lazy<RuntimeServer>,
) : DisposableEffectResult {
    override fun dispose() {
        // Only reset the server if it was ever created.
        if (runtimeServer.isInitialized()) {
            // Reading value on an uninitialized Lazy would run its initializer, creating a server
            // just to reset it.
            runtimeServer.value.setProxyHandler(null)
            runtimeServer.value.setTlsInterception(false)
        }
    }
}
