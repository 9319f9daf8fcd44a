/*
 * Ignores modelClass and always returns a GameOverrideSettingsViewModel bound to the given game id
 * and shared container, cast unchecked to the requested type.
 */
package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.pelnoria.swiff.data.AppContainer

class GameOverrideSettingsViewModelFactory(
    private val gameId: String,
    private val container: AppContainer,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GameOverrideSettingsViewModel(gameId, container) as T
    }
}
