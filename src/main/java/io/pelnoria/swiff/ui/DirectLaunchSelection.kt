/*
 * Saves the chosen additional app for one game on the IO dispatcher, then turns off the startup
 * prompt.
 */
package io.pelnoria.swiff.ui

import io.pelnoria.swiff.data.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveDirectLaunchSelection(
    container: AppContainer,
    request: DirectLaunchRequest,
    selected: String,
) = withContext(Dispatchers.IO) {
    container.gameSettingsRepository.setSelectedAdditionalAppId(request.gameId, selected)
    // Runs only after the id is stored, so the prompt is switched off only once a selection has
    // been saved.
    container.gameSettingsRepository.setAskApplicationOnStartup(request.gameId, false)
}
