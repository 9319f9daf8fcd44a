/*
 * Immutable sync position: a cursor list, two Long bounds, and modules defaulting to empty.
 */
package io.pelnoria.swiff.data.repository

data class DbSyncCheckpoint(
    val cursors: List<String>,
    val before: Long,
    val after: Long,
    val modules: Set<String> = emptySet()
)
