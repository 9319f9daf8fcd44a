/*
 * Draws a placeholder icon for a tile that has no artwork, picked by the fallback kind, with the
 * caller's modifier and tint. Favorites and playlists get fixed Material icons. Games get a
 * controller icon when the platform string is blank, and otherwise a drawable resolved from that
 * string.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import io.pelnoria.swiff.domain.platformOf

/**
 * Icon drawn when a tile has no artwork, chosen by the [fallback] kind.
 */
internal class DefaultArtworkIcon(private val fallback: ArtworkFallback, private val platform: String) {

    /**
     * As an operator invoke, an instance is called like a composable function, e.g.
     * DefaultArtworkIcon(kind, platform)(modifier, tint).
     */
    @Composable
    operator fun invoke(modifier: Modifier, tint: Color) {
        when (fallback) {
            // A null content description leaves every branch decorative for accessibility
            // services.
            ArtworkFallback.FAVORITE -> Icon(Icons.Filled.Favorite, null, modifier, tint)
            ArtworkFallback.PLAYLIST -> Icon(Icons.AutoMirrored.Outlined.PlaylistPlay, null, modifier, tint)
            ArtworkFallback.GAME -> {
                // Without a platform show the controller icon, otherwise the platform's own icon.
                if (platform.isBlank()) {
                    Icon(Icons.Outlined.SportsEsports, null, modifier, tint)
                } else {
                    // platformOf maps the string, getIconRes turns that into a drawable id, and
                    // painterResource loads it.
                    Icon(painterResource(getIconRes(platformOf(platform))), null, modifier, tint)
                }
            }
        }
    }
}
