/*
 * Edits a custom game's metadata by filling the shared MetadataEditor with the game's unedited
 * values and the stored custom metadata. Saves, platform changes and cover changes go straight to
 * the view model. The source URL lives in local state and is written when the field loses focus
 * and again when leaving. Nothing is shown until the original game has loaded.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.LocalSnackbarHostState
import io.pelnoria.swiff.ui.components.AppTextField
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.launch

/**
 * The overlay's "customEdit/{gameId}" route: the metadata of a custom game, its cover (stored with
 * the game) and its source URL. [model] is the app model the overlay hands its screens; the editor
 * reads nothing from it.
 */
@Composable
fun CustomGameEditScreen(
    viewModel: CustomGameDetailsViewModel,
    model: MainViewModel,
    onBack: () -> Unit,
) {
    val original by viewModel.originalGame.collectAsState()
    val metadata by viewModel.customMetadata.collectAsState()
    // Leaves the composition empty while the original game is null; the editor appears on the
    // recomposition that brings the game.
    val game = original ?: return
    val snackbarHostState = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    // Keyed on the stored URL, so the field resets when that value changes and keeps typed text
    // otherwise.
    var sourceUrl by remember(game.sourceUrl) { mutableStateOf(game.sourceUrl) }
    // Publisher, release date and tags start empty because the game itself carries none. Leaving
    // writes the trimmed URL, which covers text typed while the field still has focus.
    MetadataEditor(
        metadataId = game.id,
        originalTitle = game.title,
        originalDeveloper = game.developer,
        originalDescription = game.description,
        originalPublisher = "",
        originalReleaseDate = "",
        originalTags = emptyList(),
        originalCover = game.coverPath,
        originalPlatform = game.platform,
        metadata = metadata,
        onSave = { entity ->
            viewModel.saveCustomMetadata(entity) { success, error ->
                if (success != true) scope.launch { showErrorSnackbar(snackbarHostState, error) }
            }
        },
        onPlatform = { viewModel.setPlatform(it) },
        onBack = {
            viewModel.setSourceUrl(sourceUrl.trim())
            onBack()
        },
        onCoverPicked = { uri -> viewModel.updateCover(uri) },
        extraFields = {
            // The source URL is stored on the game itself, when the field loses focus.
            AppTextField(
                value = sourceUrl,
                onValueChange = { sourceUrl = it },
                modifier = Modifier.fillMaxWidth().onFocusChanged { if (!it.hasFocus) viewModel.setSourceUrl(sourceUrl.trim()) },
                singleLine = true,
                label = { Text(stringResource(R.string.metadata_source)) },
            )
        },
    )
}
