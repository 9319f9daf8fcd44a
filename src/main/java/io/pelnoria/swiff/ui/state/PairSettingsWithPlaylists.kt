/*
 * Pairs the settings with the playlist list unchanged, settings first, for destructuring by
 * callers.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.repository.AppSettings

internal suspend fun pairSettingsWithPlaylists(settings: AppSettings, playlists: List<PlaylistEntity>): Pair<AppSettings, List<PlaylistEntity>> = settings to playlists
