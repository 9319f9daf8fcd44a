/*
 * Picks which play-history entries appear on a recently played list. A game's own settings can
 * hide it, custom entries must still exist in customGameIds, and other entries must match a game
 * that survives the NSFW filter.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.domain.isNsfwContent

internal class RecentGamesFilter {
	operator fun invoke(
		playHistory: List<PlayHistoryEntity>,
		games: List<GameEntity>,
		customGameIds: Set<String>,
		settings: AppSettings,
		gameSettings: List<GameSettingsEntity>,
	): List<PlayHistoryEntity> {
		// The tag check only applies when hideNsfwContent is on; otherwise every game stays
		// visible.
		val visibleGames = games.filter { !settings.hideNsfwContent || !isNsfwContent(it.tags) }
		val visibleGamesById = visibleGames.associateBy { it.id }
		val settingsByGameId = gameSettings.associateBy { it.gameId }
		return playHistory.filter { historyEntry ->
			val itemSettings = settingsByGameId[historyEntry.gameId]
			// An entry with no settings row is kept by default; only an explicit false hides it.
			if (itemSettings != null && !itemSettings.showOnRecentlyPlayed) return@filter false
			// Custom entries are never checked against games, so the NSFW filter does not reach
			// them.
			if (historyEntry.isCustom) historyEntry.gameId in customGameIds else visibleGamesById[historyEntry.gameId] != null
		}
	}
}
