/*
 * Gives ViewModelProvider a CustomGameDetailsViewModel bound to one game id and the shared
 * container.
 */
package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.pelnoria.swiff.data.AppContainer

class CustomGameDetailsViewModelFactory(
    private val gameId: String,
    private val container: AppContainer
) : ViewModelProvider.Factory {
    /**
     * create ignores modelClass and always returns CustomGameDetailsViewModel, hence the unchecked
     * cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CustomGameDetailsViewModel(gameId, container) as T
}
