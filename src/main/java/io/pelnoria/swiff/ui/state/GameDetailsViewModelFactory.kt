/*
 * Builds a GameDetailsViewModel for the stored game id and AppContainer whenever the
 * ViewModelProvider asks, whatever class it requests.
 */
package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import io.pelnoria.swiff.data.AppContainer

class GameDetailsViewModelFactory(
    private val gameId: String,
    private val container: AppContainer,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GameDetailsViewModel(gameId, container) as T
    }
}
