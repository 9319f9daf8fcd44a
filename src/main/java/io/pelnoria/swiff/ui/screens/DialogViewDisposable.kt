/*
 * Clears the dialog view's generic motion listener once its Compose disposable effect is disposed.
 */
package io.pelnoria.swiff.ui.screens

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

class DialogViewDisposable(private val dialogView: View) : DisposableEffectResult {
    override fun dispose() { dialogView.setOnGenericMotionListener(null) }
}
