/*
 * Pairs a string key with a game entity and its kind; the platform is optional and defaults to
 * null.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogPlatform

internal data class ManagedDataItem(
    val key: String,
    val game: GameEntity,
    val kind: ManagedDataKind,
    val platform: CatalogPlatform? = null,
)
