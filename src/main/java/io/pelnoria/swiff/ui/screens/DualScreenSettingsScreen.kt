package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.Composable
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_DUAL_SCREEN
import io.pelnoria.swiff.ui.state.MainViewModel

/** The dual screen settings page ("dualScreen"), opened from the runtime page's dual screen row. */
@Composable
fun DualScreenSettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    GlobalSettingsPage(categoryId = SETTINGS_DUAL_SCREEN, model = model, onBack = onBack)
}
