/*
 * Detaches the player's connectivity callback from the manager it was registered with when the
 * effect leaves composition.
 */
package io.pelnoria.swiff.ui.screens

import android.net.ConnectivityManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Unregisters the connectivity callback, ignoring any failure.
internal class NetworkCallbackDisposable(
    private val scope: DisposableEffectScope,
    private val manager: ConnectivityManager,
    private val callback: PlayerNetworkCallback,
) : DisposableEffectResult {
    override fun dispose() {
        // The manager throws IllegalArgumentException for a callback that is not registered, so a
        // repeated dispose is caught here instead of crashing.
        runCatching { manager.unregisterNetworkCallback(callback) }
    }
}
