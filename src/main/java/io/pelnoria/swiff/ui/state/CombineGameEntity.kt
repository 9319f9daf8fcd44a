/*
 * Builds the game entity the UI shows. User-edited metadata is laid over the stored entity, and
 * Newgrounds metadata, when present, is applied on top. A null entity always gives null, whatever
 * the other inputs are.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity

internal fun combineGameEntity(
    entity: CustomGameEntity?,
    existingMetadata: CustomMetadataEntity?,
    newgroundsMetadata: NewgroundsGameMetadataEntity?,
): CustomGameEntity? =
    entity?.let {
        // A custom field wins only when it is non-null and not blank. For example, a title of "  "
        // keeps the entity's own title.
        val base =
            it.copy(
                title =
                    existingMetadata
                        ?.title
                        ?.takeIf { t -> t.isNotBlank() }
                        ?: it.title,
                developer =
                    existingMetadata
                        ?.developer
                        ?.takeIf { d -> d.isNotBlank() }
                        ?: it.developer,
                description =
                    existingMetadata
                        ?.description
                        ?.takeIf { d -> d.isNotBlank() }
                        ?: it.description,
                coverPath =
                    existingMetadata
                        ?.coverPath
                        ?.takeIf { c -> c.isNotBlank() }
                        ?: it.coverPath,
            )
        // This runs on the merged copy, so it acts on the custom values rather than the raw
        // entity.
        if (newgroundsMetadata != null) base.withNewgroundsMetadata(newgroundsMetadata) else base
    }
