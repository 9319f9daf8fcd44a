/*
 * Pairs a count with the last id, which is kept as a string.
 */
package io.pelnoria.swiff.data.remote

data class RawGameInfo(
    val count: Int,
    val lastId: String,
)
