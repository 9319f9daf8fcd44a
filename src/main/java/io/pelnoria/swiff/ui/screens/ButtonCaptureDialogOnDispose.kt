/*
 * Turns button-capture mode off in GamepadNavigation when the enclosing disposable effect is
 * disposed.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import io.pelnoria.swiff.ui.GamepadNavigation

private class ButtonCaptureDialogOnDispose : DisposableEffectResult {
        override fun dispose() {
            GamepadNavigation.setCaptureActive(false)
        }
    }
