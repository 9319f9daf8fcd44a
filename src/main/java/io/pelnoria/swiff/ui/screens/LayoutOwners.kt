/*
 * Merges games and custom games into id-unique owners sorted by title, looks up an owner's
 * platform by id, and draws owner artwork as a small rounded square.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import io.pelnoria.swiff.ui.components.GameArtwork
import java.util.Locale

internal fun layoutOwners(
    games: List<GameEntity>,
    customGames: List<CustomGameEntity>,
): List<LayoutOwner> = buildList {
    games.forEach {
        add(LayoutOwner(it.id, it.title, platformOf(it.platform), it.logoUrl))
    }
    // Custom games come after games, so distinctBy keeps the game entry when both share an id;
    // Locale.ROOT keeps the title sort independent of device language.
    customGames.forEach {
        add(LayoutOwner(it.id, it.title, platformOf(it.platform), it.coverPath))
    }
}.distinctBy { it.id }
    .sortedBy { it.title.lowercase(Locale.ROOT) }

internal fun ownerPlatform(
    owners: List<LayoutOwner>,
    ownerId: String,
): CatalogPlatform? = if (ownerId.isBlank()) {
    // A blank id short-circuits to null; an id with no match also yields null.
    null
} else {
    owners.firstOrNull { it.id == ownerId }?.platform
}

@Composable
internal fun LayoutOwnerArtwork(artwork: String, width: Dp = 30.dp) {
    GameArtwork(
        artwork,
        Modifier.size(width).clip(RoundedCornerShape(5.dp)),
        showFallback = false,
    )
}
