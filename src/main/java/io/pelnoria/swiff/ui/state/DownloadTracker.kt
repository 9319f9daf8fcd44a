package io.pelnoria.swiff.ui.state

/**
 * Mirrors download progress into [GamePlayerState.downloadPrompt]. Among the queue items for any of
 * [ids] it prefers the active one, falling back to the first match, and copies its progress.
 * No-op when there's no download prompt open or no matching item in the queue.
 */
internal class DownloadTracker(
    private val viewModel: GamePlayerViewModel,
    private val ids: List<String>,
) {
    suspend fun track() {
        // Suspends while the queue keeps emitting, and each emission is handled in full.
        viewModel.container.downloadRepository.queue.collect { all ->
            val item = all.firstOrNull { it.game.id in ids && it.active }
                ?: all.firstOrNull { it.game.id in ids }
                ?: return@collect
            // The prompt is re-read on every emission, so progress that arrives while no prompt is
            // open is discarded.
            val prompt = viewModel.state.value.downloadPrompt ?: return@collect
            viewModel.state.value = viewModel.state.value.copy(
                downloadPrompt = prompt.copy(
                    bytes = item.bytes,
                    totalBytes = item.totalBytes,
                    stage = item.stage,
                    statusText = item.statusText,
                ),
            )
        }
    }
}
