/*
 * Creates or updates a stored gamepad layout and hands its id to onSaved on the main dispatcher.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.input.GamepadLayoutData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveGamepadLayout(
    private val id: String?,
    private val model: MainViewModel,
    private val name: String,
    private val data: GamepadLayoutData,
    private val gameId: String,
    private val onSaved: (String) -> Unit,
) {
    suspend operator fun invoke() {
        // A null or blank id creates a new layout tied to gameId. Otherwise the existing layout is
        // saved under its id, and gameId goes unused.
        val savedId = if (id.isNullOrBlank()) {
            model.container.gamepadLayoutRepository.create(name, data, gameId)
        } else {
            model.container.gamepadLayoutRepository.save(id, name, data)
            id
        }
        // Exceptions from create or save are not caught here, so onSaved is skipped when saving
        // fails.
        withContext(Dispatchers.Main) {
            SaveGamepadLayoutCompletion(onSaved, savedId).invoke()
        }
    }
}
