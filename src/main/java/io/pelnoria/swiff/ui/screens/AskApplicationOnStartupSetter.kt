package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel

/**
 * Forwards the nullable startup-prompt choice to the view model.
 */
private class AskApplicationOnStartupSetter(
    private val viewModel: GameOverrideSettingsViewModel,
) : (Boolean?) -> Unit {
    /**
     * Null is forwarded unchanged instead of being mapped to false.
     */
    override fun invoke(ask: Boolean?) = viewModel.setAskApplicationOnStartup(ask)
}
