package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.input.OnScreenLayoutData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists an on-screen layout. When no [id] is known a new record is created for the current game;
 * otherwise the existing preset is updated in place. Either way the resulting id is passed to
 * [onSaved] on the main dispatcher.
 */
internal class SaveOnScreenLayoutBlock(
    private val id: String?,
    private val viewModel: GamePlayerViewModel,
    private val name: String,
    private val data: OnScreenLayoutData,
    private val onSaved: (String) -> Unit,
) {
    suspend fun execute() {
        // A blank id is treated like a missing one, so an empty string creates a new record.
        val savedId = if (id.isNullOrBlank()) {
            viewModel.container.onScreenLayoutRepository.create(name, data, viewModel.gameId)
        } else {
            viewModel.container.onScreenLayoutRepository.save(id, name, data)
            id
        }
        // Runs only after the repository call returns; if create or save throws, onSaved is never
        // called.
        withContext(Dispatchers.Main) { onSaved(savedId) }
    }
}
