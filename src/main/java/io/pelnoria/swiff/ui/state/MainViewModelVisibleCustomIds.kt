/*
 * Collects the ids of custom games that stay visible. A game is dropped only when NSFW hiding is
 * on and NSFW tags appear in its custom tags or in its Newgrounds tags.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.domain.isNsfwContent

internal suspend fun visibleCustomIds(
    customs: List<CustomGameEntity>,
    newgroundsMetadata: List<NewgroundsGameMetadataEntity>,
    customMetadata: List<CustomMetadataEntity>,
    settings: AppSettings,
    gameSettings: List<GameSettingsEntity>
): Set<String> =
    buildSet {
        // The lookup maps are keyed by gameId. If an id repeats, associateBy keeps the last entry.
        val newgrounds =
            newgroundsMetadata.associateBy { it.gameId }
        val metadata = customMetadata.associateBy { it.gameId }
        val settingsById = gameSettings.associateBy { it.gameId }
        customs.forEach { entity ->
            val customTags = applyTagChanges(emptyList(), metadata[entity.id]?.tags.orEmpty())
            // Per-game setting wins over the global Newgrounds metadata default
            val useNewgrounds = settingsById[entity.id]?.useNewgroundsMetadata
                ?: settings.newgroundsUpdateGameInformation
            // When Newgrounds metadata is off for this game, its Newgrounds tags are ignored, so
            // only its custom tags can hide it.
            val sourceTags = if (useNewgrounds) newgrounds[entity.id]?.tags.orEmpty() else emptyList()
            // With hideNsfwContent off, every id is added. With it on, NSFW tags turn the id into
            // null, and the add is skipped.
            entity.id.takeUnless {
                settings.hideNsfwContent && (isNsfwContent(customTags) || isNsfwContent(sourceTags))
            }?.let(::add)
        }
    }
