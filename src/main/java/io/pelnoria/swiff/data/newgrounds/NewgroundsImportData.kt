/*
 * Bundles one import's embed, stored game metadata entity and game info.
 */
package io.pelnoria.swiff.data.newgrounds

import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity

data class NewgroundsImportData(
    val embed: NewgroundsEmbed,
    val metadata: NewgroundsGameMetadataEntity,
    val info: NewgroundsGameInfo,
)
