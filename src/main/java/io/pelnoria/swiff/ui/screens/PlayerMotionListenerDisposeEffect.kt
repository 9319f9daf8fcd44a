/*
 * On dispose, clears only the view's generic motion listener; any key listener on the view stays
 * set.
 */
package io.pelnoria.swiff.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class PlayerMotionListenerDisposeEffect(
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        view.setOnGenericMotionListener(null)
    }
}
