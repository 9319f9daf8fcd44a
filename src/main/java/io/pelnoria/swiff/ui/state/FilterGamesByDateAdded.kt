/*
 * Builds a comparator ordering GameEntity values by dateAdded, ascending.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

private fun filterGamesByDateAdded() = compareBy<GameEntity> { it.dateAdded }
