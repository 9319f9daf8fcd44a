/*
 * Resolves a direct launch request, returning null when no game matches. A true custom flag looks
 * only in custom games, and false goes straight to directLaunchResolution.
 */
package io.pelnoria.swiff.ui

import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.runtime.isDesktopDebug

internal suspend fun resolveDirectLaunch(
    request: DirectLaunchRequest,
    container: AppContainer,
    mainApplication: String
): DirectLaunchResolution? {
    return when (request.custom) {
        true -> container.customGameRepository.find(request.gameId)?.let {
            DirectLaunchResolution(isCustom = true)
        }
        false -> directLaunchResolution(
            container = container,
            gameId = request.gameId,
            mainApplicationId = mainApplication
        )
        // Unflagged ids are tried in order: a desktop debug id resolves as non-custom without any
        // lookup. Next comes the catalogue, so a catalogue game wins over a custom game with the
        // same id.
        null -> {
            if (request.gameId.isDesktopDebug()) {
                DirectLaunchResolution(isCustom = false)
            } else if (container.gameRepository.findGame(request.gameId) != null) {
                directLaunchResolution(
                    container = container,
                    gameId = request.gameId,
                    mainApplicationId = mainApplication
                )
            } else {
                // Not a catalogue game, fall back to the user's custom games
                container.customGameRepository.find(request.gameId)?.let {
                    DirectLaunchResolution(isCustom = true)
                }
            }
        }
    }
}
