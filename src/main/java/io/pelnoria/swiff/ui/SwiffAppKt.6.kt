package io.pelnoria.swiff.ui

import android.net.Uri
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import io.pelnoria.swiff.ui.screens.FilteredGamesScreen
import io.pelnoria.swiff.ui.screens.GamepadLayoutsScreen
import io.pelnoria.swiff.ui.screens.InputSettingsScreen
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lists the games that share one catalog field value (series, developer, publisher, play mode). */
@Composable
private fun FilteredGamesDestination(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    // Missing arguments become empty strings, so the screen still opens with an empty filter
    // instead of failing.
    val field = entry.arguments?.getString("field") ?: ""
    val value = entry.arguments?.getString("value") ?: ""
    val fieldLabel =
        when (field) {
            "series" -> stringResource(R.string.series)
            "developer" -> stringResource(R.string.developer)
            "publisher" -> stringResource(R.string.publisher)
            "playMode" -> stringResource(R.string.play_mode)
            else -> ""
        }
    // Identifies this filter to the screen. For example, field "series" and value "X" give
    // "series:X".
    val filterKey = "$field:$value"
    // An unrecognised field has no label, so the title falls back to the bare value.
    val title = if (fieldLabel.isBlank()) value else "$fieldLabel: $value"
    val onOpenGame: (String) -> Unit =
        remember(controller) { { gameId: String -> controller.navigate("details/$gameId") } }
    // Rebuilt whenever field, value or model changes, so the screen never loads games for a stale
    // filter.
    val loadGames = remember(field, model, value) { suspend { model.gamesWithField(field, value) } }
    FilteredGamesScreen(model, filterKey, title, onBack, onOpenGame, loadGames)
}

@Composable
private fun InputSettingsDestination(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
) {
    val onOpenLayouts: () -> Unit =
        remember(controller) { { controller.navigate("settingsLayouts") } }
    val onOpenGamepadLayouts: () -> Unit =
        remember(controller) { { controller.navigate("settingsGamepadLayouts") } }
    InputSettingsScreen(model, onBack, onOpenLayouts, onOpenGamepadLayouts)
}

@Composable
private fun GamepadLayoutsDestination(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
) {
    val onEditLayout: (String, String?, Int) -> Unit =
        remember(controller) {
            { layoutId: String, device: String?, deviceIndex: Int ->
                controller.navigate(
                    "gamepadLayoutEditor/$layoutId?device=${Uri.encode(device ?: "")}&deviceIndex=$deviceIndex",
                )
            }
        }
    val onNewLayout: (String, String?, Int) -> Unit =
        remember(controller) {
            { gameId: String, device: String?, deviceIndex: Int ->
                controller.navigate(
                    "gamepadLayoutEditor/new?gameId=${Uri.encode(gameId)}&device=${Uri.encode(device ?: "")}" +
                        "&deviceIndex=$deviceIndex",
                )
            }
        }
    GamepadLayoutsScreen(model, onBack, onEditLayout, onNewLayout)
}

/** Runs [onBack] once; further calls are ignored until the guard is released again. */
private fun navigateOverlayBack(
    scope: CoroutineScope,
    onBack: () -> Unit,
    navigatingBack: MutableState<Boolean>,
) {
    // Collapses repeated back requests into one call. The guard is set before onBack runs and is
    // cleared only after the next frame, so a second press within the same frame is ignored.
    if (!navigatingBack.value) {
        navigatingBack.value = true
        scope.launch {
            withFrameNanos { }
            navigatingBack.value = false
        }
        onBack()
    }
}

private fun saveGamepadLayout(
    model: MainViewModel,
    layoutId: String,
    gameId: String,
    device: String?,
    scope: CoroutineScope,
    controller: NavHostController,
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    name: String,
    data: GamepadLayoutData,
) {
    // The route value "new" means no layout exists yet, so a null id asks the model to create one.
    // Any other value updates that layout.
    model.saveGamepadLayout(if (layoutId == "new") null else layoutId, name, data, gameId) { savedId ->
        // A new global layout created for a specific device becomes that device's layout
        if (layoutId == "new" && gameId.isBlank() && device != null) {
            model.setGamepadDeviceLayoutId(device, savedId)
        }
        scope.launch { snackbarHostState.showSnackbar(savedMessage) }
        controller.popBackStack()
    }
}

private fun saveOnScreenLayout(
    model: MainViewModel,
    layoutId: String,
    gameId: String,
    scope: CoroutineScope,
    controller: NavHostController,
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    name: String,
    data: OnScreenLayoutData,
) {
    model.saveOnScreenLayout(if (layoutId == "new") null else layoutId, name, data, gameId) {
        scope.launch { snackbarHostState.showSnackbar(savedMessage) }
        controller.popBackStack()
    }
}

private fun openGameLayouts(controller: NavHostController, gameId: String) {
    controller.navigate("gameLayouts/$gameId")
}

private fun openGameGamepadLayouts(controller: NavHostController, gameId: String) {
    controller.navigate("gameGamepadLayouts/$gameId")
}

private fun openGameRuntimePlayer(controller: NavHostController, gameId: String, playerId: String) {
    controller.navigate("gameRuntimePlayer/$gameId/$playerId")
}

private fun openGameGamepadLayoutEditor(controller: NavHostController, gameId: String, layoutId: String) {
    controller.navigate("gameGamepadLayoutEditor/$gameId/$layoutId")
}

private fun newGameGamepadLayout(controller: NavHostController, gameId: String) {
    controller.navigate("gameGamepadLayoutEditor/$gameId/new")
}

private fun saveGameGamepadLayout(
    model: GameOverrideSettingsViewModel,
    layoutId: String,
    scope: CoroutineScope,
    controller: NavHostController,
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    name: String,
    data: GamepadLayoutData,
) {
    // "new" maps to a null id so a layout is created; otherwise the named layout is overwritten.
    model.saveGamepadLayout(if (layoutId == "new") null else layoutId, name, data) { savedId ->
        // A freshly created layout is selected for the game right away
        if (layoutId == "new") {
            model.setGamepadLayoutId(savedId)
        }
        scope.launch { snackbarHostState.showSnackbar(savedMessage) }
        controller.popBackStack()
    }
}

private fun openGameLayoutEditor(controller: NavHostController, gameId: String, layoutId: String) {
    controller.navigate("gameLayoutEditor/$gameId/$layoutId")
}

private fun newGameLayout(controller: NavHostController, gameId: String) {
    controller.navigate("gameLayoutEditor/$gameId/new")
}

private fun saveGameOnScreenLayout(
    model: GameOverrideSettingsViewModel,
    layoutId: String,
    scope: CoroutineScope,
    controller: NavHostController,
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
    name: String,
    data: OnScreenLayoutData,
) {
    model.saveOnScreenLayout(if (layoutId == "new") null else layoutId, name, data) { savedId ->
        // A freshly created layout is selected for the game right away
        if (layoutId == "new") {
            model.setOnScreenLayoutId(savedId)
        }
        scope.launch { snackbarHostState.showSnackbar(savedMessage) }
        controller.popBackStack()
    }
}

private fun openPlaylistDetails(controller: NavHostController, entry: NavBackStackEntry, gameId: String) {
    val playlistId = entry.arguments?.getString("playlistId")
    // A missing playlistId is passed as an empty query value, so the details route always carries
    // the parameter.
    controller.navigate("details/$gameId?playlistId=${Uri.encode(playlistId ?: "")}")
}

private fun openPlaylistCustomDetails(controller: NavHostController, entry: NavBackStackEntry, gameId: String) {
    val playlistId = entry.arguments?.getString("playlistId")
    controller.navigate("customDetails/$gameId?playlistId=${Uri.encode(playlistId ?: "")}")
}

/** Switches between the main tabs, keeping each tab's back stack state. */
private fun navigateMain(controller: NavHostController, currentRoute: String?, route: String) {
    // Re-selecting the tab already shown does nothing. This avoids a redundant navigation that
    // would rebuild the tab.
    if (currentRoute == route) {
        return
    }
    // Popping to Home with saveState, then restoring it, lets each tab come back with its own back
    // stack. launchSingleTop keeps a tab from being stacked on itself.
    controller.navigate(route) {
        launchSingleTop = true
        restoreState = true
        popUpTo(Route.Home.value) {
            saveState = true
        }
    }
}

/**
 * The slide starts one eighth of the width to the right. With a 1080 px width that is 135 px.
 */
private fun mainEnterTransition(): EnterTransition =
    fadeIn(tween(durationMillis = 200)) +
        slideInHorizontally(tween(durationMillis = 200)) { it / 8 }

/**
 * Mirrors the enter transition: the outgoing screen moves one eighth of its width to the left
 * while fading.
 */
private fun mainExitTransition(): ExitTransition =
    fadeOut(tween(durationMillis = 200)) +
        slideOutHorizontally(tween(durationMillis = 200)) { -it / 8 }

private fun editorPlatform(primary: String?, fallback: String?): CatalogPlatform? {
    // The primary value wins whenever it is non-null, even if blank. The fallback is used only
    // when primary is null, and there is no platform when both are null.
    val source = primary ?: fallback ?: return null
    return platformOf(source)
}
