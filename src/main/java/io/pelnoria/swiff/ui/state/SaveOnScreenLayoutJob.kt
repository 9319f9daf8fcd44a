package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.input.OnScreenLayoutData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists an on-screen layout and invokes [onSaved] on the Main dispatcher with the
 * assigned or updated layout id.
 */
internal suspend fun saveOnScreenLayoutJob(
    id: String?,
    model: MainViewModel,
    name: String,
    data: OnScreenLayoutData,
    gameId: String,
    onSaved: (String) -> Unit,
) {
    // A null or blank id creates a layout and reports its new id. Any other id is overwritten in
    // place and reported unchanged.
    val stored =
        if (id.isNullOrBlank()) {
            model.container.onScreenLayoutRepository.create(name, data, gameId)
        } else {
            model.container.onScreenLayoutRepository.save(id, name, data)
            id
        }
    // Runs only after the write returns, so onSaved never sees an unsaved id.
    withContext(Dispatchers.Main) {
        onSaved(stored)
    }
}
