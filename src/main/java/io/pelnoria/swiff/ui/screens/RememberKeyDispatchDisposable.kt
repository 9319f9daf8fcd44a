/*
 * When its Compose effect is disposed, calls release on the held dispatch.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult

private class RememberKeyDispatchDisposable(private val dispatch: KeyDispatch) : DisposableEffectResult {
    override fun dispose() {
        dispatch.release()
    }
}
