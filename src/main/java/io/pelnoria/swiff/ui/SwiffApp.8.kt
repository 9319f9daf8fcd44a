package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.ui.screens.GamepadLayoutEditorScreen
import io.pelnoria.swiff.ui.screens.OnScreenLayoutEditorScreen
import io.pelnoria.swiff.ui.screens.layoutOwners
import io.pelnoria.swiff.ui.screens.ownerPlatform
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the direct-launch screen in the app's theming shell, driven by the saved appearance
 * settings.
 */
@Composable
private fun DirectLaunchApp(
    container: AppContainer,
    request: DirectLaunchRequest,
    onClose: () -> Unit,
    onFinish: () -> Unit,
) {
    // Settings start as null until the repository emits, so the first frames use the fallback
    // theme values: flags off and blank strings.
    val settings by container.settingsRepository.settings.collectAsState(initial = null)
    AppShell(
        settings?.dynamicColor == true,
        settings?.themeMode ?: "",
        settings?.accentColor ?: "",
        settings?.pureBlack == true,
        settings?.useSystemFont == true,
    ) { _ ->
        DirectLaunchScreen(container, request, onClose, onFinish)
    }
}

/** Same theming shell as `DirectLaunchApp`, around the Remote Play join screen. */
@Composable
private fun RemotePlayJoinApp(
    container: AppContainer,
    joinCode: String,
    onClose: () -> Unit,
) {
    // As in DirectLaunchApp, settings are null until the first emission and the theme uses the
    // fallback values meanwhile.
    val settings by container.settingsRepository.settings.collectAsState(initial = null)
    AppShell(
        settings?.dynamicColor == true,
        settings?.themeMode ?: "",
        settings?.accentColor ?: "",
        settings?.pureBlack == true,
        settings?.useSystemFont == true,
    ) { _ ->
        RemotePlayJoinScreen(container, joinCode, onClose)
    }
}

/**
 * Resolves route arguments and view-model state into the gamepad layout editor, creating a new
 * layout when layoutId matches none.
 */
@Composable
private fun GamepadLayoutEditorDestination(
    model: MainViewModel,
    onBack: () -> Unit,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    val layoutId = entry.arguments?.getString("layoutId") ?: ""
    val gameId = entry.arguments?.getString("gameId") ?: ""
    // A blank device argument means the layout is not bound to a device.
    val device = (entry.arguments?.getString("device") ?: "").takeUnless { it.isBlank() }
    // A missing, non-numeric or negative index becomes null.
    val deviceIndex = entry.arguments?.getString("deviceIndex")?.toIntOrNull()?.takeIf { it >= 0 }
    val gamepadLayouts by model.gamepadLayouts.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val customGames by model.customGames.collectAsState()
    val settings by model.settings.collectAsState()
    val gameSettings by model.gameSettings.collectAsState()
    val layout = gamepadLayouts.firstOrNull { it.id == layoutId }
    // New layouts get a numbered default name after the game's existing ones.
    val name = layout?.name
        ?: stringResource(R.string.my_layout, gamepadLayouts.count { it.gameId == gameId } + 1)
    // When no stored layout matches layoutId, the editor starts from default layout data.
    val data = layout?.let { model.decodeGamepadLayout(it) } ?: GamepadLayoutData()
    // A stored layout's own gameId takes precedence over the route argument when choosing the
    // platform.
    val platform = ownerPlatform(layoutOwners(installedGames, customGames), layout?.gameId ?: gameId)
    // The per-game setting wins, then the global one, then false. The lookup uses the route's
    // gameId, not the stored layout's.
    val diagonalInputMapping = gameSettings.firstOrNull { it.gameId == gameId }?.enableDiagonalInputMapping
        ?: settings?.enableDiagonalInputMapping
        ?: false
    // The keys rebuild the save callback when the route arguments or helpers change, so a save
    // never uses stale ids.
    val onSave = remember(model, layoutId, gameId, device, scope, snackbarHostState, savedMessage, navController) {
        { newName: String, newData: GamepadLayoutData ->
            saveEditedGamepadLayout(
                model, layoutId, gameId, device, scope, navController, snackbarHostState, savedMessage,
                newName, newData,
            )
        }
    }
    GamepadLayoutEditorScreen(name, data, platform, device, deviceIndex, diagonalInputMapping, onBack, onSave)
}

@Composable
private fun OnScreenLayoutEditorDestination(
    model: MainViewModel,
    onBack: () -> Unit,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    val layoutId = entry.arguments?.getString("layoutId") ?: ""
    val gameId = entry.arguments?.getString("gameId") ?: ""
    val onScreenLayouts by model.onScreenLayouts.collectAsState()
    val settings by model.settings.collectAsState()
    val gameSettings by model.gameSettings.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val customGames by model.customGames.collectAsState()
    val layout = onScreenLayouts.firstOrNull { it.id == layoutId }
    // New layouts get a numbered default name after the game's existing ones.
    val name = layout?.name
        ?: stringResource(R.string.my_layout, onScreenLayouts.count { it.gameId == gameId } + 1)
    val data = layout?.let { model.decodeOnScreenLayout(it) } ?: OnScreenLayoutData()
    // These defaults apply only while settings have not loaded.
    val allowedOrientations = settings?.allowedOrientations ?: "landscape"
    val opacity = settings?.onScreenLayoutOpacity ?: 0.6f
    val platform = ownerPlatform(layoutOwners(installedGames, customGames), layout?.gameId ?: gameId)
    val diagonalInputMapping = gameSettings.firstOrNull { it.gameId == gameId }?.enableDiagonalInputMapping
        ?: settings?.enableDiagonalInputMapping
        ?: false
    // As with the gamepad editor, the keys keep the save callback tied to the current route
    // arguments.
    val onSave = remember(model, layoutId, gameId, scope, snackbarHostState, savedMessage, navController) {
        { newName: String, newData: OnScreenLayoutData ->
            saveEditedOnScreenLayout(
                model, layoutId, gameId, scope, navController, snackbarHostState, savedMessage,
                newName, newData,
            )
        }
    }
    OnScreenLayoutEditorScreen(
        name,
        data,
        allowedOrientations,
        opacity,
        platform = platform,
        enableDiagonalInputMapping = diagonalInputMapping,
        onBack = onBack,
        onSave = onSave,
    )
}
