/*
 * Extends a game comparator so that when it returns 0, ties fall back to lowercase title order,
 * which puts "Alpha" before "beta".
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import java.util.Comparator

private fun Comparator<GameEntity>.thenByTitle(): Comparator<GameEntity> =
    Comparator { a, b -> compare(a, b).let { if (it != 0) it else a.title.lowercase().compareTo(b.title.lowercase()) } }
