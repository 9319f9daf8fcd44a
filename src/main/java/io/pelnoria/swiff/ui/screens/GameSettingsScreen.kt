/*
 * Builds the video settings page by giving the shared global settings page three custom rows,
 * keyed by setting id. Each row reads its current value from the state's general section, falling
 * back to a default when that section or field is null, and writes a choice back through a model
 * setter. The background row runs in two steps: a type dialog, then either a colour picker, whose
 * colour is encoded to a string and saved, or the system image picker, whose chosen URI goes to
 * the model's import call.
 */
package io.pelnoria.swiff.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AspectRatio
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.GameBackgrounds
import io.pelnoria.swiff.ui.components.ColorPickerDialog
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.components.GameBackgroundTypeDialog
import io.pelnoria.swiff.ui.components.gameBackgroundLabel
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_VIDEO
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.settings.orientationLabel
import io.pelnoria.swiff.ui.settings.resolutionLabel
import io.pelnoria.swiff.ui.settings.screenResolutionOptions
import io.pelnoria.swiff.ui.state.MainViewModel

/** The video settings page ("settingsVideo"), in the global scope. */
@Composable
fun GameSettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    // Each entry maps a setting id to the composable that draws it, and that composable receives
    // the settings state as its argument.
    GlobalSettingsPage(
        categoryId = SETTINGS_VIDEO,
        model = model,
        onBack = onBack,
        customSettings = mapOf(
            "gameResolution" to { s ->
                val selected = s.general?.gameResolution ?: "auto"
                // With no saved value the row shows "auto". The "custom" option is filtered out of
                // the list, so it cannot be picked from this row.
                ChoiceRow(
                    title = stringResource(R.string.game_resolution),
                    value = resolutionLabel(selected),
                    icon = { Icon(Icons.Outlined.AspectRatio, null) },
                    options = screenResolutionOptions().filter { it.id != "custom" },
                    selected = selected,
                    onSelected = { model.setGameResolution(it) },
                )
            },
            "allowedOrientations" to { s ->
                val selected = s.general?.allowedOrientations ?: "landscape"
                // Only three orientation ids are offered, each labelled through orientationLabel,
                // and "landscape" is shown when nothing is saved.
                ChoiceRow(
                    title = stringResource(R.string.allowed_orientations),
                    value = orientationLabel(selected),
                    icon = { Icon(Icons.Outlined.ScreenRotation, null) },
                    options = listOf("landscape", "portrait", "both").map { DialogOption(it, orientationLabel(it)) },
                    selected = selected,
                    onSelected = { model.setAllowedOrientations(it) },
                )
            },
            "gameBackground" to { s ->
                GlobalGameBackgroundRow(
                    value = s.general?.gameBackground.orEmpty(),
                    onSelect = { model.setGameBackground(it) },
                    onImage = { model.importGameBackground(it) },
                )
            },
        ),
    )
}

/** Game background: a solid colour or an imported image. */
@Composable
private fun GlobalGameBackgroundRow(
    value: String,
    onSelect: (String) -> Unit,
    onImage: (android.net.Uri) -> Unit,
) {
    // Each dialog handler clears the type flag before it raises the colour flag or launches the
    // picker, so these steps never stack the two dialogs.
    var typeDialog by remember { mutableStateOf(false) }
    var colorDialog by remember { mutableStateOf(false) }
    // The launcher is registered during composition, as the activity result API requires. A
    // cancelled pick yields a null URI, which is dropped, so onImage only receives a real
    // selection.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let(onImage)
    }
    SettingsValueItem(
        title = stringResource(R.string.game_background),
        value = gameBackgroundLabel(value),
        icon = { Icon(Icons.Outlined.Image, null) },
        onClick = { typeDialog = true },
    )
    if (typeDialog) {
        // Choosing Solid opens the colour dialog. Choosing Image launches the system photo picker
        // limited to images, and its result arrives in the launcher callback above.
        GameBackgroundTypeDialog(
            onDismiss = { typeDialog = false },
            onSolidClick = {
                typeDialog = false
                colorDialog = true
            },
            onImageClick = {
                typeDialog = false
                imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
        )
    }
    if (colorDialog) {
        // The picker starts from the colour decoded from the current value. The chosen colour is
        // encoded back into the string form that setGameBackground saves.
        ColorPickerDialog(
            title = stringResource(R.string.game_background_solid),
            initialColor = GameBackgrounds.color(value),
            onDismiss = { colorDialog = false },
            onColorSelected = { color ->
                colorDialog = false
                onSelect(GameBackgrounds.encodeColor(color))
            },
        )
    }
}
