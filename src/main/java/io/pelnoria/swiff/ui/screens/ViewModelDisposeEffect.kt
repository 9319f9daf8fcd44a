package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import io.pelnoria.swiff.ui.state.GamePlayerViewModel

private class ViewModelDisposeEffect(
    private val viewModel: GamePlayerViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Rich presence is hidden whenever this effect is disposed.
        viewModel.hideRichPresence()
    }
}
