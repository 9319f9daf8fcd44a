/*
 * Rebuilds the home shelves so that each game carries its custom metadata and its Newgrounds
 * metadata. A game is removed when the custom-metadata step, given the hideNsfwContent setting,
 * returns null for it, and a shelf with no games left is removed too.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.GameShelfData

internal class MergeHomePlaylistShelves {
    /**
     * Shelf order and the game order within each shelf follow the input lists.
     */
    operator fun invoke(
        shelves: List<GameShelfData>,
        customMetadata: List<CustomMetadataEntity>,
        newgroundsMetadata: List<NewgroundsGameMetadataEntity>,
        gameSettings: List<GameSettingsEntity>,
        settings: AppSettings
    ): List<GameShelfData> {
        // With duplicate gameIds, associateBy keeps the last metadata entry for that id.
        val metadataById = customMetadata.associateBy { it.gameId }
        // For example, a shelf with 3 games where the custom-metadata step returns null for 2
        // becomes a copy holding 1 game, but if it returns null for all 3, the shelf is left out.
        return shelves.mapNotNull { shelf ->
            val games = shelf.games
                .mapNotNull { game ->
                    game.withVisibleCustomMetadata(
                        metadata = metadataById[game.id],
                        hideNsfw = settings.hideNsfwContent
                    )
                }
                .withNewgroundsMetadata(
                    newgroundsMetadata = newgroundsMetadata,
                    gameSettings = gameSettings,
                    settings = settings
                )

            // A shelf left with no games after filtering is dropped instead of being returned
            // empty.
            shelf.copy(games = games).takeIf { games.isNotEmpty() }
        }
    }
}
