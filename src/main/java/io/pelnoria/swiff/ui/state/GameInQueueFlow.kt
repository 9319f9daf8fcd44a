/*
 * Exposes a queue-list flow as a Flow<Boolean>. Each collection subscribes to the source through a
 * GameInQueueCollector, so every queue update becomes an in-queue flag.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.DownloadQueueItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GameInQueueFlow(
    private val flow: Flow<List<DownloadQueueItem>>,
    private val model: GameDetailsViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(GameInQueueCollector(collector, model))
    }
}
