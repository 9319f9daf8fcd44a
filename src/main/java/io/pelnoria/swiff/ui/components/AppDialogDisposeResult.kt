package io.pelnoria.swiff.ui.components

import android.view.View
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

/**
 * Restores the focus highlight and window dim captured when an [io.pelnoria.swiff.ui.components.AppDialog] opened.
 */
internal class AppDialogDisposeResult(
    private val view: View,
    private val previousFocusHighlight: Boolean,
    private val previousDim: Float?,
    private val window: Window,
) : DisposableEffectResult {
    /**
     * Restores what the dialog changed when it opened; the focus highlight is always reset.
     */
    override fun dispose() {
        view.defaultFocusHighlightEnabled = previousFocusHighlight
        // A null previousDim leaves the window's dim amount as it is.
        previousDim?.let { window.setDimAmount(it) }
    }
}
