/*
 * Shows the appearance settings page by supplying two custom rows, theme mode and accent colour,
 * to the shared settings page under SETTINGS_APPEARANCE. Each row builds its options from string
 * resources and reads the stored id from the general settings. A choice is written back through
 * the model, and the next state brings the new selection.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Brightness6
import androidx.compose.material.icons.outlined.ColorLens
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_APPEARANCE
import io.pelnoria.swiff.ui.state.MainViewModel

// Accent ids the theme knows, with the name of each colour.
private val accentColors = listOf(
    "red" to R.string.color_red,
    "blue" to R.string.color_blue,
    "teal" to R.string.color_teal,
    "green" to R.string.color_green,
    "yellow" to R.string.color_amber,
    "orange" to R.string.color_orange,
    "pink" to R.string.color_pink,
    "indigo" to R.string.color_indigo,
    "purple" to R.string.color_purple,
    "cyan" to R.string.color_cyan,
    "lime" to R.string.color_lime,
)

/** The appearance settings page ("settingsAppearance"). */
@Composable
fun AppearanceSettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    GlobalSettingsPage(
        categoryId = SETTINGS_APPEARANCE,
        model = model,
        onBack = onBack,
        customSettings = mapOf(
            "themeMode" to { state ->
                val options = listOf(
                    DialogOption("auto", stringResource(R.string.theme_auto)),
                    DialogOption("light", stringResource(R.string.theme_light)),
                    DialogOption("dark", stringResource(R.string.theme_dark)),
                )
                // Without general settings the row shows "auto". If the stored id matches no
                // option, say "sepia", the label falls back to the first option's label while
                // selected keeps the unknown id.
                val selected = state.general?.themeMode ?: "auto"
                // Chosen ids go straight to the model; this screen keeps no selection of its own.
                ChoiceRow(
                    title = stringResource(R.string.theme),
                    value = options.firstOrNull { it.id == selected }?.label ?: options[0].label,
                    icon = { Icon(Icons.Outlined.Brightness6, null) },
                    options = options,
                    selected = selected,
                    onSelected = { model.setThemeMode(it) },
                )
            },
            "accentColor" to { state ->
                val options = accentColors.map { (id, label) -> DialogOption(id, stringResource(label)) }
                // Defaults to "red", the first accent in the list, with the same label fallback as
                // the theme row. The id is what setAccentColor stores; "yellow", for instance, is
                // stored under that id while its label is the amber string.
                val selected = state.general?.accentColor ?: "red"
                ChoiceRow(
                    title = stringResource(R.string.accent_color),
                    value = options.firstOrNull { it.id == selected }?.label ?: options[0].label,
                    icon = { Icon(Icons.Outlined.ColorLens, null) },
                    options = options,
                    selected = selected,
                    onSelected = { model.setAccentColor(it) },
                )
            },
        ),
    )
}
