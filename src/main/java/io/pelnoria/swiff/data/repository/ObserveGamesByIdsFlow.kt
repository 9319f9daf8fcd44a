/*
 * Adapts an upstream flow of game lists so each collection goes through
 * ObserveGamesByIdsCollector, filtering every list by visible platform before the caller sees it.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveGamesByIdsFlow(
    private val upstream: Flow<List<GameEntity>>
) : Flow<List<GameEntity>> {
    override suspend fun collect(collector: FlowCollector<List<GameEntity>>) {
        upstream.collect(ObserveGamesByIdsCollector(collector))
    }
}
