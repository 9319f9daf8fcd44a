/*
 * Wraps a downstream collector and forwards each emitted game list, keeping only games whose
 * platform is in DeviceArchitecture.visiblePlatformIds.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.DeviceArchitecture

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveGamesByIdsCollector(
    private val downstream: FlowCollector<List<GameEntity>>
) : FlowCollector<List<GameEntity>> {
    override suspend fun emit(value: List<GameEntity>) {
        // A list that filters down to nothing is still emitted as an empty list.
        return downstream.emit(
            value.filter { it.platform in DeviceArchitecture.visiblePlatformIds }
        )
    }
}
