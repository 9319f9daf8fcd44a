/*
 * Gathers the view model's settings and Linux-setup flows and several device checks into one
 * SettingsState, then opens a catalog category screen in the global scope with actions bound to
 * the same view model. GlobalSettingsPage rebuilds the state on every composition, so an emission
 * from any collected flow recomposes the page with fresh values.
 */
package io.pelnoria.swiff.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * The global settings state: the saved [io.pelnoria.swiff.data.repository.AppSettings] plus the
 * device and runtime facts the catalog rows consult.
 */
@Composable
fun rememberSettingsState(model: MainViewModel): SettingsState {
    // Each collectAsState subscribes for as long as this composable stays in composition, and any
    // new value triggers recomposition.
    val settings by model.settings.collectAsState()
    // Only the valid flag of this runtime info reaches SettingsState, as rootfsValid.
    val runtimeInfo by model.linuxSetup.runtimeInfo.collectAsState()
    val navigatorInstalled by model.linuxSetup.navigatorInstalled.collectAsState()
    val isAndroidTv = rememberIsAndroidTv()
    val hasFolderPicker = rememberHasFolderPicker()
    val hasSecondaryDisplay = rememberHasSecondaryDisplay()
    val isPlayStore = rememberIsPlayStore()
    return SettingsState(
        general = settings,
        isAndroidTv = isAndroidTv,
        hasFolderPicker = hasFolderPicker,
        rootfsValid = runtimeInfo.valid,
        navigatorInstalled = navigatorInstalled,
        hasSecondaryDisplay = hasSecondaryDisplay,
        isPlayStore = isPlayStore,
    )
}

/** A catalog category in the global scope, edited through [model]. */
@Composable
fun GlobalSettingsPage(
    categoryId: String,
    model: MainViewModel,
    onBack: () -> Unit,
    navigator: SettingsNavigator = SettingsNavigator {},
    customSettings: Map<String, @Composable (SettingsState) -> Unit> = emptyMap(),
) {
    // Both the state and the actions come from the same model, so the screen reads and edits
    // through one view model.
    SettingsCategoryScreen(
        categoryId = categoryId,
        state = rememberSettingsState(model),
        actions = SettingsActions(main = model),
        onBack = onBack,
        scope = SettingsScope.GLOBAL,
        navigator = navigator,
        customSettings = customSettings,
    )
}
