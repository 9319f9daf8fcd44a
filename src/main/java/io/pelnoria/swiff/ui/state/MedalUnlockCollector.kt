package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.newgrounds.NewgroundsMedalUnlock
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles each medal unlock. When it belongs to this player's game, the cached Newgrounds game info
 * is reloaded into [GamePlayerViewModel.newgroundsInfo] and the medal is re-emitted on
 * [GamePlayerViewModel.medalUnlocks].
 */
internal class MedalUnlockCollector(
    private val viewModel: GamePlayerViewModel,
) : FlowCollector<NewgroundsMedalUnlock> {
    override suspend fun emit(unlock: NewgroundsMedalUnlock) {
        // Unlocks for other games are dropped, so neither the info nor the medal stream changes.
        if (unlock.gameId != viewModel.gameId) return
        // The info is refreshed before the medal is emitted, so anything reacting to the medal
        // already sees it.
        viewModel.newgroundsInfo.value = viewModel.container.newgroundsRepository.cachedGameInfo(viewModel.gameId)
        viewModel.medalUnlocks.emit(unlock.medal)
    }
}
