package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class LikedCatalogGamesFlatMap(
    private val viewModel: MainViewModel
) {
    suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val likedIds = value as Set<String>
        // No liked ids means one empty list is emitted and the repository is never queried.
        val hydrated = if (likedIds.isEmpty()) {
            flowOf(emptyList<GameHydrator.GameWithSources>())
        } else {
            // Only the liked rows are observed.
            combine(
                viewModel.container.gameRepository.observeGamesByIds(likedIds.toList()),
                viewModel.allCustomMetadata,
                viewModel.allNewgroundsMetadata,
                viewModel.allGameOverrides,
                viewModel.container.settingsRepository.settings,
                LikedCatalogGamesCombiner()
            )
        }
        collector.emitAll(hydrated)
    }
}
