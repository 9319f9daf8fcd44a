/*
 * Chains a lowercase title comparison after any game comparator, used only when the first
 * comparison returns zero, for example for equal developers.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import java.util.Comparator

private fun Comparator<GameEntity>.thenByTitle(): Comparator<GameEntity> =
    Comparator { a, b -> compare(a, b).let { if (it != 0) it else a.title.lowercase().compareTo(b.title.lowercase()) } }
