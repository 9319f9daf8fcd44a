/*
 * Saves the chosen game data id for this game, then refreshes installed game data.
 */
package io.pelnoria.swiff.ui.state

internal suspend fun GameOverrideSettingsViewModel.selectGameData(dataId: Int) {
    container.gameSettingsRepository.setSelectedGameDataId(gameId, dataId)
    refreshInstalledGameData()
}
