/*
 * Bundles the custom game, Newgrounds metadata and custom metadata lists into one triple,
 * unchanged, which customGames later destructures.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity

fun customGameBase(
    customEntities: List<CustomGameEntity>,
    newgroundsMetadata: List<NewgroundsGameMetadataEntity>,
    customMetadata: List<CustomMetadataEntity>,
): Triple<List<CustomGameEntity>, List<NewgroundsGameMetadataEntity>, List<CustomMetadataEntity>> {
    // customGames reads the elements in this order, so their positions must stay the same.
    return Triple(customEntities, newgroundsMetadata, customMetadata)
}
