/*
 * Builds a comparator ordering games by playMode, case-insensitively through lowercase().
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

private fun filterGamesByPlayMode() = compareBy<GameEntity> { it.playMode.lowercase() }
