package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.input.OnScreenLayoutData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// A blank id creates a new layout for this game; otherwise the existing layout is updated.
internal suspend fun GameOverrideSettingsViewModel.persistOnScreenLayout(
    id: String?,
    name: String,
    data: OnScreenLayoutData,
    onSaved: (layoutId: String) -> Unit,
) {
    val savedId = if (id.isNullOrBlank()) {
        container.onScreenLayoutRepository.create(name = name, layout = data, gameId = gameId)
    } else {
        container.onScreenLayoutRepository.save(
            id = id,
            name = name,
            layout = data,
        )
        // Saving an existing layout reuses its id.
        id
    }

    // The callback is delivered on the main dispatcher, and only after the repository call
    // returns.
    withContext(Dispatchers.Main) {
        onSaved(savedId)
    }
}
