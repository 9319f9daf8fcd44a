/*
 * Compose building blocks that draw games, custom games and playlists as square cards, compact
 * rows or wide rows with download progress. Every public tile passes its data to one of two
 * private layouts, CardTile or RowTile. Both share the tile modifier for clipping, selection tint
 * and clicks, and both draw artwork through GameArtwork unless the caller passes artworkContent.
 * GameArtwork loads any image model with Coil and remembers a failure per model. On a failure it
 * falls back to a drawable, a themed icon, or nothing. Playlist tiles swap in PlaylistArtwork,
 * which picks a four-image mosaic, a single image or the playlist icon from the URLs it gets.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.repository.DownloadStage
import io.pelnoria.swiff.domain.platformOf

/**
 * One shape for every tile and artwork, so the clip, the selection border and the focus highlight
 * all use the same 12dp corners.
 */
private val TileShape = RoundedCornerShape(12.dp)

/**
 * Artwork of a game or playlist. Without an image, or when it fails to load, the
 * [fallbackResId] drawable or the [fallback] icon is shown (nothing with [showFallback] false).
 * [coverData] is any image model (URL, file, URI) and defaults to [imageUrl].
 */
@Composable
fun GameArtwork(
    imageUrl: String? = null,
    modifier: Modifier = Modifier,
    platform: String = "",
    fallback: ArtworkFallback = ArtworkFallback.GAME,
    showFallback: Boolean = true,
    showPlatformBadge: Boolean = false,
    isSelected: Boolean = false,
    dimmed: Boolean = false,
    crossfade: Boolean = true,
    coverData: Any? = imageUrl,
    fallbackResId: Int? = null,
) {
    // Read here because the remembered ImageRequest below is keyed on it.
    val context = LocalContext.current
    // A String model counts only when it holds non-whitespace text, so null and blank strings go
    // straight to the fallback. Any other model type, such as a file or URI, always counts as an
    // image.
    val hasImage = coverData != null && (coverData !is String || coverData.isNotBlank())
    // Keyed on coverData. A new model clears an earlier load error and gets a fresh try, while a
    // model that already failed stays on the fallback across recompositions.
    var failed by remember(coverData) { mutableStateOf(false) }
    // The selection border comes before the clip in the modifier chain, so the clip only shapes
    // the content inside it.
    Box(
        modifier = modifier
            .then(if (isSelected) Modifier.selectionBorder(true, TileShape) else Modifier)
            .clip(TileShape),
        contentAlignment = Alignment.Center,
    ) {
        if (hasImage && !failed) {
            // Rebuilt only when the context, model or crossfade flag change, so AsyncImage does
            // not get a new request object on every recomposition.
            val request = remember(context, coverData, crossfade) {
                ImageRequest.Builder(context).data(coverData).crossfade(crossfade).build()
            }
            // Crop fills the tile whatever the image's aspect ratio. onError sets failed, which
            // recomposes this Box into the fallback branch.
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = if (dimmed) 0.5f else 1f,
                onError = { failed = true },
            )
        } else if (showFallback) {
            // A drawable given by the caller takes precedence over the generated icon.
            if (fallbackResId != null) {
                Image(
                    painter = painterResource(fallbackResId),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is built once per fallback kind and platform pair. It is then
                    // called with a modifier covering 45% of the tile and the themed tint.
                    val icon = remember(fallback, platform) { DefaultArtworkIcon(fallback, platform) }
                    icon(Modifier.fillMaxSize(0.45f), MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // The badge is drawn last, so it sits over the artwork or fallback at the bottom-end
        // corner. It still shows when showFallback leaves the rest of the tile empty.
        if (showPlatformBadge && platform.isNotBlank()) {
            Icon(
                painter = painterResource(getIconRes(platformOf(platform))),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(4.dp)
                    .size(16.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/** Clip, selection tint, focus highlight and click handling shared by all tiles. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun Modifier.tile(selected: Boolean, onClick: () -> Unit, onLongClick: (() -> Unit)?): Modifier =
    clip(TileShape)
        .then(
            if (selected) Modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)) else Modifier,
        )
        .focusHighlight(TileShape)
        .combinedClickable(onLongClick = onLongClick, onClick = onClick)

/** Installed and liked marks over the top corners of an artwork. */
@Composable
private fun BoxScope.TileBadges(installed: Boolean, liked: Boolean) {
    // Both marks use the same translucent surface chip behind the icon. Installed takes the
    // top-left corner and liked the top-right.
    if (installed) {
        Icon(
            Icons.Filled.DownloadDone,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(6.dp)
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
                .padding(2.dp)
                .size(16.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
    if (liked) {
        Icon(
            Icons.Filled.Favorite,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp)
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
                .padding(2.dp)
                .size(16.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}

/** Square artwork with the title below. */
@Composable
private fun CardTile(
    title: String,
    artwork: String,
    platform: String,
    installed: Boolean,
    liked: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    fallback: ArtworkFallback = ArtworkFallback.GAME,
    artworkContent: (@Composable (Modifier) -> Unit)? = null,
) {
    // tile() is applied before the padding, so the click area and the selection tint also cover
    // the 4dp margin around the content.
    Column(
        modifier = modifier.tile(selected, onClick, onLongClick).padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // aspectRatio(1f) makes the artwork box as tall as the column is wide, giving square
        // covers at any column width.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(1f)) {
            // When artworkContent is given, the artwork and platform arguments are not drawn at
            // all. The playlist tiles rely on this.
            if (artworkContent != null) {
                artworkContent(Modifier.fillMaxSize())
            } else {
                GameArtwork(artwork, Modifier.fillMaxSize(), platform = platform, fallback = fallback)
            }
            // The badges come after the artwork inside the same Box, so they are stacked on top of
            // it.
            TileBadges(installed, liked)
        }
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 4.dp),
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Small artwork with title and subtitle beside it. */
@Composable
private fun RowTile(
    title: String,
    subtitle: String,
    artwork: String,
    platform: String,
    installed: Boolean,
    liked: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    artworkSize: Int = 56,
    fallback: ArtworkFallback = ArtworkFallback.GAME,
    artworkContent: (@Composable (Modifier) -> Unit)? = null,
) {
    // As in CardTile, the tile modifier comes before the padding, so the whole row, margin
    // included, is clickable and tinted.
    Row(
        modifier = modifier.tile(selected, onClick, onLongClick).padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // artworkSize is in dp: 56 by default and 48 for the list rows below.
        val artworkModifier = Modifier.size(artworkSize.dp)
        if (artworkContent != null) {
            artworkContent(artworkModifier)
        } else {
            GameArtwork(artwork, artworkModifier, platform = platform, fallback = fallback)
        }
        // weight(1f) gives the text column all the width left after the artwork and any icons.
        // This pushes the installed and liked icons to the row's end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle is dropped entirely, so the title alone is centred against the
            // artwork.
            if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Unlike CardTile, rows show the marks inline at the end rather than as overlays.
        if (installed) {
            Icon(Icons.Filled.DownloadDone, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        }
        if (liked) {
            Icon(Icons.Filled.Favorite, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        }
    }
}

/** Catalog game as a card: square logo with the title below. */
@Composable
fun GameCard(
    game: GameEntity,
    onClick: (GameEntity) -> Unit,
    modifier: Modifier = Modifier,
    installed: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
    liked: Boolean = false,
) {
    // The click lambda wraps the entity so callers receive the whole GameEntity. The default GAME
    // fallback applies.
    CardTile(
        game.title, game.logoUrl, game.platform, installed, liked, selected,
        { onClick(game) }, onLongClick, modifier,
    )
}

/** Game as a capsule: small logo with title and developer beside it. */
@Composable
fun GameCapsule(
    title: String,
    developer: String,
    logoUrl: String,
    platform: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    installed: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
    liked: Boolean = false,
) {
    RowTile(title, developer, logoUrl, platform, installed, liked, selected, onClick, onLongClick, modifier)
}

/** Custom game as a card: square cover with the title below. */
@Composable
fun CustomGameCard(
    game: CustomGameEntity,
    onClick: (CustomGameEntity) -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
    liked: Boolean = false,
) {
    // Custom games never get the installed mark. Their coverPath goes to GameArtwork as a String
    // model, so a blank path shows the fallback.
    CardTile(
        game.title, game.coverPath, game.platform, false, liked, selected,
        { onClick(game) }, onLongClick, modifier,
    )
}

/** Catalog game as a list row. */
@Composable
fun GameListRow(
    game: GameEntity,
    onClick: (GameEntity) -> Unit,
    modifier: Modifier = Modifier,
    installed: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
    liked: Boolean = false,
) {
    // The subtitle falls back to the publisher when the developer is blank. fillMaxWidth makes
    // each row span the list.
    RowTile(
        game.title, game.developer.ifBlank { game.publisher }, game.logoUrl, game.platform,
        installed, liked, selected, { onClick(game) }, onLongClick, modifier.fillMaxWidth(), artworkSize = 48,
    )
}

/** Custom game as a list row. */
@Composable
fun CustomGameListRow(
    game: CustomGameEntity,
    onClick: (CustomGameEntity) -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    liked: Boolean = false,
) {
    // Uses the developer as is, with no publisher fallback, and never shows the installed mark.
    RowTile(
        game.title, game.developer, game.coverPath, game.platform,
        false, liked, selected, { onClick(game) }, onLongClick, modifier.fillMaxWidth(), artworkSize = 48,
    )
}

/**
 * Playlist artwork: a 2x2 mosaic of the first four [imageUrls] when there are four, the first
 * image when there are fewer, else the playlist [icon].
 */
@Composable
fun PlaylistArtwork(
    icon: String,
    imageUrls: List<String?>,
    modifier: Modifier = Modifier,
    fallback: ArtworkFallback = ArtworkFallback.PLAYLIST,
) {
    // Nulls and blank strings are dropped first, so every count below refers only to usable URLs.
    val urls = imageUrls.filterNotNull().filter { it.isNotBlank() }
    when {
        // Example: six usable URLs draw urls[0] to urls[3] in a 2x2 mosaic and ignore the rest.
        // The index row * 2 + column puts urls[2] at bottom-left and urls[3] at bottom-right.
        urls.size >= 4 -> Column(modifier.clip(TileShape)) {
            for (row in 0 until 2) {
                // Each Row takes half the height and each cell half the width through weight(1f).
                // Every cell is its own GameArtwork, so one failed cell falls back without
                // affecting the others.
                Row(Modifier.weight(1f)) {
                    for (column in 0 until 2) {
                        GameArtwork(
                            urls[row * 2 + column],
                            Modifier.weight(1f).fillMaxSize(),
                            fallback = fallback,
                        )
                    }
                }
            }
        }
        // With one to three URLs, the first image is used only when icon is blank; a non-blank
        // icon is shown instead. With no URLs, the icon goes to GameArtwork, which shows the
        // fallback if the icon is blank too.
        urls.isNotEmpty() && icon.isBlank() -> GameArtwork(urls.first(), modifier, fallback = fallback)
        else -> GameArtwork(icon, modifier, fallback = fallback)
    }
}

/**
 * Playlists whose origin is exactly likes get the favourite fallback. Every other origin gets the
 * playlist fallback.
 */
private fun PlaylistEntity.artworkFallback(): ArtworkFallback =
    if (origin == "likes") ArtworkFallback.FAVORITE else ArtworkFallback.PLAYLIST

/** Playlist as a card: artwork with the title below. */
@Composable
fun PlaylistCard(
    playlist: PlaylistEntity,
    artworks: List<String?>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
) {
    // playlist.icon is passed as the artwork string, but CardTile does not draw it because
    // artworkContent replaces GameArtwork. The platform is empty and installed and liked are
    // false, so no badges appear.
    CardTile(
        playlist.title, playlist.icon, "", false, false, selected, onClick, onLongClick, modifier,
        artworkContent = { artworkModifier ->
            PlaylistArtwork(playlist.icon, artworks, artworkModifier, playlist.artworkFallback())
        },
    )
}

/** Playlist as a capsule: small artwork with title and author beside it. */
@Composable
fun PlaylistCapsule(
    playlist: PlaylistEntity,
    artworks: List<String?>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
) {
    // Same arrangement as PlaylistCard, with the author as the subtitle.
    RowTile(
        playlist.title, playlist.author, playlist.icon, "", false, false, selected, onClick, onLongClick, modifier,
        artworkContent = { artworkModifier ->
            PlaylistArtwork(playlist.icon, artworks, artworkModifier, playlist.artworkFallback())
        },
    )
}

/**
 * Game as a wide row: artwork (or [icon]), title, [subtitle], download progress while a [stage]
 * is given, and [trailing] content. [onPlay], when given, gets the game id on click.
 * leadingIcon is another name for icon, actions for trailing.
 */
@Composable
fun GameCardRow(
    game: GameEntity,
    modifier: Modifier = Modifier,
    onPlay: ((String) -> Unit)? = null,
    firstItem: Boolean = false,
    subtitle: String = game.developer.ifBlank { game.publisher },
    bytes: Long = 0L,
    totalBytes: Long = 0L,
    stage: DownloadStage? = null,
    statusText: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = leadingIcon,
    actions: (@Composable RowScope.() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = actions,
) {
    // With onPlay, the tile modifier makes the whole row clickable, reports game.id, and never
    // applies the selection tint. Without onPlay, the row only gets the focus highlight and does
    // not respond to clicks.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (onPlay != null) Modifier.tile(false, { onPlay(game.id) }, null) else Modifier.focusHighlight(TileShape),
            )
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An explicit icon replaces the 86dp artwork. Because icon defaults to leadingIcon, either
        // name works, and icon wins when both are given.
        if (icon != null) {
            icon()
        } else {
            GameArtwork(game.logoUrl, Modifier.size(86.dp), platform = game.platform)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = game.title,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The progress bar shows only while a stage is given. Otherwise bytes and totalBytes
            // are ignored.
            if (stage != null) {
                // A known size shows the fraction; an unknown one an indeterminate bar.
                if (totalBytes > 0) {
                    // Example: 50 of 200 bytes gives 0.25. Bytes above totalBytes clamp to 1 and
                    // negative values to 0. The check above keeps totalBytes above zero here, so
                    // the division is always defined.
                    LinearProgressIndicator(
                        progress = { (bytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(4.dp),
                    )
                } else {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth().height(4.dp))
                }
            }
            // The status text does not depend on stage, so it can show with or without a progress
            // bar.
            if (!statusText.isNullOrBlank()) {
                Text(
                    text = statusText,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // trailing runs in this Row's scope, so it can use weight or align like the other
        // children. It defaults to actions.
        trailing?.invoke(this)
    }
}
