/*
 * Carries the seven columns a game card needs, filled from gameCardsByIds.
 */
package io.pelnoria.swiff.data.local.dao

data class GameCardRow(
    val id: String,
    val title: String,
    val developer: String,
    val publisher: String,
    val platform: String,
    val tags: List<String>,
    val logoUrl: String,
)
