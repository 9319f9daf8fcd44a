/*
 * Turns gamepad navigation capture off when its Compose disposable effect is disposed.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import io.pelnoria.swiff.ui.GamepadNavigation

class HotkeyCaptureDisposable : DisposableEffectResult {
    override fun dispose() { GamepadNavigation.setCaptureActive(false) }
}
