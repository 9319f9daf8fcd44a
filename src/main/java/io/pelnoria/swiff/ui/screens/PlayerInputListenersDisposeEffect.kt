/*
 * On dispose, clears both the key listener and the generic motion listener on the player view.
 */
package io.pelnoria.swiff.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

private class PlayerInputListenersDisposeEffect(
    private val playerView: View,
) : DisposableEffectResult {
    override fun dispose() {
        playerView.setOnKeyListener(null)
        playerView.setOnGenericMotionListener(null)
    }
}
