/*
 * Implements a dispose step that does nothing, for effects needing no cleanup.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
