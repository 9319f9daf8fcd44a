/*
 * Carries the view models that settings callbacks act on; either may be null.
 */
package io.pelnoria.swiff.ui.settings

import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel

class SettingsActions(
    val main: MainViewModel? = null,
    val game: GameOverrideSettingsViewModel? = null,
)
