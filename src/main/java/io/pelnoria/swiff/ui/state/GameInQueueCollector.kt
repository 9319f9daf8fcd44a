/*
 * Turns each download queue snapshot into one Boolean saying whether the model's game is listed,
 * and forwards it downstream. An empty list gives false.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.DownloadQueueItem

import kotlinx.coroutines.flow.FlowCollector

class GameInQueueCollector(
    private val collector: FlowCollector<Boolean>,
    private val model: GameDetailsViewModel,
) : FlowCollector<List<DownloadQueueItem>> {
    override suspend fun emit(value: List<DownloadQueueItem>) {
        val inQueue = value.any { it.game.id == model.gameId }
        collector.emit(inQueue)
    }
}
