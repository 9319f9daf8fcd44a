package io.pelnoria.swiff.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Gamepad
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_INPUT
import io.pelnoria.swiff.ui.settings.SettingsNavItem
import io.pelnoria.swiff.ui.state.MainViewModel

/** The input settings page ("settingsInput"); the layout rows open the layout lists. */
@Composable
fun InputSettingsScreen(
    model: MainViewModel,
    onBack: () -> Unit,
    onOpenLayouts: () -> Unit,
    onOpenGamepadLayouts: () -> Unit,
) {
    GlobalSettingsPage(
        categoryId = SETTINGS_INPUT,
        model = model,
        onBack = onBack,
        customSettings = mapOf(
            "onScreenLayouts" to { _ ->
                SettingsNavItem(
                    title = stringResource(R.string.settings_section_on_screen),
                    icon = { Icon(Icons.Outlined.TouchApp, null) },
                    onClick = onOpenLayouts,
                )
            },
            "gamepadLayouts" to { _ ->
                SettingsNavItem(
                    title = stringResource(R.string.settings_section_gamepad),
                    icon = { Icon(Icons.Outlined.Gamepad, null) },
                    onClick = onOpenGamepadLayouts,
                )
            },
        ),
    )
}
