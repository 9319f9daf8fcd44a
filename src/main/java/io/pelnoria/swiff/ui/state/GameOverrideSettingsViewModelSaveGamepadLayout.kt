package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.input.GamepadLayoutData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// A blank id creates a new layout for this game; otherwise the existing layout is updated.
internal suspend fun GameOverrideSettingsViewModel.persistGamepadLayout(
    id: String?,
    name: String,
    data: GamepadLayoutData,
    onSaved: (layoutId: String) -> Unit,
) {
    val savedId = if (id.isNullOrBlank()) {
        container.gamepadLayoutRepository.create(name = name, data = data, gameId = gameId)
    } else {
        container.gamepadLayoutRepository.save(
            id = id,
            name = name,
            data = data,
        )
        // An update keeps the caller's id.
        id
    }

    // onSaved always runs on the main dispatcher, and only after the create or save call has
    // returned.
    withContext(Dispatchers.Main) {
        onSaved(savedId)
    }
}
