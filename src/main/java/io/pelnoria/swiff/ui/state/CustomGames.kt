/*
 * Builds the list of custom games whose ids are in a given set. Each game first gets its custom
 * metadata, then its Newgrounds metadata where that is allowed.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings

fun customGames(
    base: Triple<List<CustomGameEntity>, List<NewgroundsGameMetadataEntity>, List<CustomMetadataEntity>>,
    customSettings: List<GameSettingsEntity>,
    appSettings: AppSettings,
    ids: Set<String>,
): List<CustomGameEntity> {
        val (customEntities, newgroundsMetadata, customMetadata) = base
        // These lookups are keyed by gameId; if gameIds repeat, associateBy keeps the last entry.
        val newgroundsMetadataByGameId = newgroundsMetadata.associateBy { it.gameId }
        val customMetadataByGameId = customMetadata.associateBy { it.gameId }
        val customSettingsByGameId = customSettings.associateBy { it.gameId }
    // The output keeps the order of customEntities. An empty ids set yields an empty list.
    return customEntities
            .asSequence()
            .filter { it.id in ids }
            .map { game ->
                val source = game.withCustomMetadata(customMetadataByGameId[game.id])
        // A per-game setting overrides the global Newgrounds metadata preference
        val useNewgrounds = customSettingsByGameId[game.id]?.useNewgroundsMetadata
                    ?: appSettings.newgroundsUpdateGameInformation
        val meta = newgroundsMetadataByGameId[game.id]
                // Newgrounds metadata goes on top of the custom metadata, but only when it is
                // enabled and present. For example, if it is enabled but has no metadata row,
                // source is returned.
                if (useNewgrounds && meta != null) {
            source.withNewgroundsMetadata(meta)
        } else {
                    source
                }
            }
            .toList()
    }
