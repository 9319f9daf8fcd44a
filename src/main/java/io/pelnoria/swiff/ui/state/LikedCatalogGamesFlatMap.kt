/*
 * Turns a set of liked game ids into a flow of hydrated game entities and emits that flow into the
 * given collector.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class LikedCatalogGamesFlatMap(
    private val viewModel: MainViewModel
) {
    suspend fun invoke(collector: FlowCollector<List<GameEntity>>, value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val likedIds = value as Set<String>
        // An empty set emits one empty list instead of querying the repository with no ids.
        val hydrated = if (likedIds.isEmpty()) {
            flowOf(emptyList<GameEntity>())
        } else {
            // Only the liked rows are observed.
            combine(
                viewModel.container.gameRepository.observeGamesByIds(likedIds.toList()),
                viewModel.allCustomMetadata,
                viewModel.allNewgroundsMetadata,
                viewModel.allGameOverrides,
                viewModel.container.settingsRepository.settings,
                ::mergeLikedCatalogGames,
            )
        }
        // emitAll suspends while the chosen flow is collected, forwarding a merged list whenever
        // any combined source emits after all have emitted once.
        collector.emitAll(hydrated)
    }
}
