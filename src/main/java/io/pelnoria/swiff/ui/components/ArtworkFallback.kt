/*
 * Three artwork fallback kinds, named for games, playlists and favorites.
 */
package io.pelnoria.swiff.ui.components

enum class ArtworkFallback { GAME, PLAYLIST, FAVORITE }
