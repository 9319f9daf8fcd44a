/*
 * Bundles a custom game, its Newgrounds embed and an updated flag as one value.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsEmbed

data class CustomNewgroundsRefresh(
    val game: CustomGameEntity,
    val embed: NewgroundsEmbed,
    val updated: Boolean,
)
