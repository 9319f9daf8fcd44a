/*
 * On dispose, destroys the player backend if there is one; a null backend makes disposal do
 * nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import io.pelnoria.swiff.ui.player.PlayerBackend

private class PlayerBackendDisposeEffect(
    private val runtimeSurface: PlayerBackend?,
) : DisposableEffectResult {
    override fun dispose() {
        runtimeSurface?.destroy()
    }
}
