/*
 * Builds a comparator ordering games by developer, case-insensitively through lowercase().
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

private fun filterGamesByDeveloper() = compareBy<GameEntity> { it.developer.lowercase() }
