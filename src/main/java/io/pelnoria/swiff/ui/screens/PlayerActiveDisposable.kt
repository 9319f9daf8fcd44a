package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import io.pelnoria.swiff.ui.GamepadNavigation

// Clears the player-active flag for the given navigation owner when the
// effect leaves composition.
internal class PlayerActiveDisposable(private val navigationOwner: Any) : DisposableEffectResult {
    override fun dispose() {
        // Compose runs this when the effect leaves composition or its keys change.
        GamepadNavigation.setPlayerActive(navigationOwner, false)
    }
}
