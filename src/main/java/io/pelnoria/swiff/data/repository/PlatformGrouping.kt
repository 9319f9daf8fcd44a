/*
 * Exposes games as a Kotlin Grouping keyed by platform string, ready for per-platform aggregation
 * such as eachCount.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

import kotlin.collections.Grouping

private class PlatformGrouping(
    private val source: Iterable<GameEntity>,
) : Grouping<GameEntity, String> {
    override fun sourceIterator(): Iterator<GameEntity> = source.iterator()
    override fun keyOf(element: GameEntity): String = element.platform
}
