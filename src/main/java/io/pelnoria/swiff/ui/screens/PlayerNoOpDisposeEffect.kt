/*
 * Dispose result with nothing to undo; disposing it changes nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult

private class PlayerNoOpDisposeEffect(
) : DisposableEffectResult {
    override fun dispose() = Unit
}
