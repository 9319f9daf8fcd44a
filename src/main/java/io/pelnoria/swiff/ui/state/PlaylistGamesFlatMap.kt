/*
 * Maps a list of playlists to a flow of each playlist's games, keyed by playlist id, and emits
 * that flow into the collector.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class PlaylistGamesFlatMap(
    private val viewModel: MainViewModel
) {
    suspend fun invoke(collector: FlowCollector<Map<String, List<GameEntity>>>, value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val playlists = value as List<PlaylistEntity>
        // Ids are deduplicated so a game in several playlists is observed once; for example,
        // playlists holding [a, b] and [b, c] give [a, b, c].
        val needed = playlists.flatMap { it.gameIds }.distinct()
        
        val gameFlow = if (playlists.isEmpty()) {
            flowOf(emptyMap<String, List<GameEntity>>())
        } else if (needed.isEmpty()) {
            flowOf(playlists.associate { it.id to emptyList<GameEntity>() })
        } else {
            // Observe only the games referenced by the playlists.
            combine(
                viewModel.container.gameRepository.observeGamesByIds(needed),
                viewModel.allCustomMetadata,
                viewModel.container.settingsRepository.settings,
                { games, metadata, settings -> groupGamesByPlaylist(games, metadata, settings, playlists) },
            )
        }
        collector.emitAll(gameFlow)
    }
}
