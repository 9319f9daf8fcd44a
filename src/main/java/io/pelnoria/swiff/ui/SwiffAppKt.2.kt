package io.pelnoria.swiff.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.ui.screens.GameDetailsScreen
import io.pelnoria.swiff.ui.screens.GameGamepadLayoutsScreen
import io.pelnoria.swiff.ui.screens.GameOverrideSettingsScreen
import io.pelnoria.swiff.ui.screens.GamePlayerRuntimeSettingsScreen
import io.pelnoria.swiff.ui.state.GameDetailsViewModel
import io.pelnoria.swiff.ui.state.GameDetailsViewModelFactory
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModelFactory

// Overlay destination content for game details, game override settings, runtime player
// settings and gamepad layouts.
private fun gameDetailsDestination(
    container: AppContainer,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState?,
    controller: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val gameId = entry.arguments?.getString("gameId") ?: "";
    val playlistId = entry.arguments?.getString("playlistId");
    val factory = GameDetailsViewModelFactory(gameId, container);
    val viewModel: GameDetailsViewModel = viewModel(factory = factory);
    val onPlayGame = remember(snackbarHostState, controller) {
        { id: String, application: String? ->
            snackbarHostState?.currentSnackbarData?.dismiss();
            // The launch target is passed as an optional query parameter
            val query = application?.let { "?application=${Uri.encode(it)}" };
            // With no application the route is just "player/<id>"; otherwise the encoded name is
            // appended, e.g. id "g1" and application "a b" give "player/g1?application=a%20b". Any
            // snackbar still showing is dismissed before navigating, so it does not stay over the
            // player.
            controller.navigate("player/$id${query ?: ""}")
        }
    }
    val onGameSettings = remember(controller) {
        { id: String -> controller.navigate("gameSettings/$id") }
    }
    val onTagClick = remember(controller) {
        { tag: String -> controller.navigate("tag/${Uri.encode(tag)}") }
    }
    val onEditMetadata = remember(controller) {
        { id: String -> controller.navigate("edit/$id") }
    }
    val onDeveloperClick = remember(controller) {
        { name: String -> controller.navigate("filter/developer/${Uri.encode(name)}") }
    }
    val onPublisherClick = remember(controller) {
        { name: String -> controller.navigate("filter/publisher/${Uri.encode(name)}") }
    }
    val onSeriesClick = remember(controller) {
        { name: String -> controller.navigate("filter/series/${Uri.encode(name)}") }
    }
    val onPlayModeClick = remember(controller) {
        { name: String -> controller.navigate("filter/playMode/${Uri.encode(name)}") }
    }
    GameDetailsScreen(
        viewModel = viewModel,
        onBack = onBack,
        onPlayGame = onPlayGame,
        onGameSettings = onGameSettings,
        onTagClick = onTagClick,
        onEditMetadata = onEditMetadata,
        onDeveloperClick = onDeveloperClick,
        onPublisherClick = onPublisherClick,
        onSeriesClick = onSeriesClick,
        onPlayModeClick = onPlayModeClick,
        playlistId = playlistId,
    )
}

/**
 * Builds the per-game override settings destination. A missing "gameId" argument falls back to an
 * empty string rather than failing, and the view model is created through a factory that receives
 * that id. Callbacks are remembered against the controller and the game id, so they are rebuilt
 * when either changes.
 */
private fun gameOverrideSettingsDestination(
    container: AppContainer,
    onBack: () -> Unit,
    controller: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val gameId = entry.arguments?.getString("gameId") ?: "";
    val factory = GameOverrideSettingsViewModelFactory(gameId, container);
    val viewModel: GameOverrideSettingsViewModel = viewModel(factory = factory);
    val firstAction = remember(controller, gameId) {
        { gameSettingsFirstAction(controller, gameId) }
    }
    val secondAction = remember(controller, gameId) {
        { gameSettingsSecondAction(controller, gameId) }
    }
    val onDualScreen = remember(controller) {
        { controller.navigate("dualScreen") }
    }
    val routeAction = remember(controller, gameId) {
        { value: String -> gameSettingsRouteAction(controller, gameId, value) }
    }
    GameOverrideSettingsScreen(viewModel, onBack, firstAction, secondAction, onDualScreen, routeAction)
}

/**
 * Runtime player settings use the same override settings view model type as the game settings
 * screen. The "route" argument picks the section to show; when it is absent, an empty string is
 * passed to the screen. The route callback is keyed on the controller and the game id.
 */
private fun gamePlayerRuntimeSettingsDestination(
    container: AppContainer,
    onBack: () -> Unit,
    controller: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val gameId = entry.arguments?.getString("gameId") ?: "";
    val factory = GameOverrideSettingsViewModelFactory(gameId, container);
    val viewModel: GameOverrideSettingsViewModel = viewModel(factory = factory);
    val route = entry.arguments?.getString("route") ?: "";
    val routeAction = remember(controller, gameId) {
        { value: String -> runtimeSettingsAction(controller, gameId, value) }
    }
    GamePlayerRuntimeSettingsScreen(viewModel, route, onBack, routeAction)
}

/**
 * The gamepad layouts screen also uses the override settings view model built for the same game
 * id. Both actions capture that id and are rebuilt only when the controller or the id changes.
 */
private fun gameGamepadLayoutsDestination(
    container: AppContainer,
    onBack: () -> Unit,
    controller: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val gameId = entry.arguments?.getString("gameId") ?: "";
    val factory = GameOverrideSettingsViewModelFactory(gameId, container);
    val viewModel: GameOverrideSettingsViewModel = viewModel(factory = factory);
    val layoutAction = remember(controller, gameId) {
        { value: String -> gamepadLayoutsAction(controller, gameId, value) }
    }
    val secondAction = remember(controller, gameId) {
        { gamepadLayoutsSecondAction(controller, gameId) }
    }
    GameGamepadLayoutsScreen(viewModel, onBack, layoutAction, secondAction)
}
