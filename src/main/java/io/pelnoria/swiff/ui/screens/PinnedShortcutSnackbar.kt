package io.pelnoria.swiff.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import io.pelnoria.swiff.data.local.entity.CustomGameEntity

/**
 * Creates a pinned launcher shortcut for the current game. If a message is returned, shows it
 * in a snackbar (nothing is shown when snackbarHostState is null).
 */
internal suspend fun showPinnedShortcutSnackbar(
    context: Context,
    current: CustomGameEntity,
    snackbarHostState: SnackbarHostState?,
) {
    val message =
        createPinnedShortcut(context, current.id, current.title, current.coverPath)
    // The shortcut is created even when snackbarHostState is null; only the message is skipped.
    message?.let { snackbarHostState?.showSnackbar(it) }
}
