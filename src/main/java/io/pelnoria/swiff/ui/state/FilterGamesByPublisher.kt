/*
 * Builds a comparator ordering games by publisher, case-insensitively through lowercase().
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

private fun filterGamesByPublisher() = compareBy<GameEntity> { it.publisher.lowercase() }
