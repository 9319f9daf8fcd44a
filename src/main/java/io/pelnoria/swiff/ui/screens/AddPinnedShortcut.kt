/*
 * Requests a pinned shortcut for a game and shows any message that comes back in a snackbar.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import io.pelnoria.swiff.data.local.entity.GameEntity

internal suspend fun addPinnedShortcut(
    context: Context,
    game: GameEntity,
    snackbarHostState: SnackbarHostState?,
) {
    // Nothing is shown when the returned message or the host state is null.
    createPinnedShortcut(
        context,
        game.id,
        game.title,
        game.logoUrl,
    )?.let { message -> snackbarHostState?.showSnackbar(message) }
}
