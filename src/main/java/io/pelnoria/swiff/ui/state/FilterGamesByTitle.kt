/*
 * Builds a comparator ordering games by title, case-insensitively through lowercase().
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

private fun filterGamesByTitle() = compareBy<GameEntity> { it.title.lowercase() }
