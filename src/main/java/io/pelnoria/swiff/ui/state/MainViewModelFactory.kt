/*
 * Builds a MainViewModel from the shared AppContainer for ViewModelProvider.
 */
package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.pelnoria.swiff.data.AppContainer

class MainViewModelFactory(
    private val container: AppContainer
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, so any requested class gets a MainViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MainViewModel(container) as T
}
