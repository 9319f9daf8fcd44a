/*
 * Builds a comparator ordering games by series, case-insensitively through lowercase().
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

private fun filterGamesBySeries() = compareBy<GameEntity> { it.series.lowercase() }
