package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel

/**
 * Receiver-class setter for the per-game Recently played switch.
 */
private class ShowOnRecentlyPlayedSetter(
    private val viewModel: GameOverrideSettingsViewModel,
) : (Boolean) -> Unit {
    /**
     * Each call forwards the switch value directly, with nothing stored here.
     */
    override fun invoke(show: Boolean) = viewModel.setShowOnRecentlyPlayed(show)
}
