package io.pelnoria.swiff.ui

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.ui.screens.CustomGameDetailsScreen
import io.pelnoria.swiff.ui.screens.GameOnScreenLayoutsScreen
import io.pelnoria.swiff.ui.screens.GamepadLayoutEditorScreen
import io.pelnoria.swiff.ui.screens.OnScreenLayoutEditorScreen
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModelFactory
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModelFactory
import kotlinx.coroutines.CoroutineScope

// Overlay host destinations: the gamepad and on-screen layout editors, a game's on-screen
// layout list and the custom game details screen.
private fun NavGraphBuilder.overlayHostOverlay(
    container: AppContainer,
    onBack: () -> Unit,
    controller: NavHostController,
    snackbarScope: CoroutineScope,
    snackbarState: SnackbarHostState,
    savedMessage: String,
) {
    composable(
        route = "gamepadLayoutEditor?gameId={gameId}&layoutId={layoutId}",
        arguments = listOf(
            navArgument("gameId") { type = NavType.StringType },
            navArgument("layoutId") { type = NavType.StringType },
        ),
    ) { entry ->
        val app = container
        // A missing argument becomes an empty string instead of null. An id that matches no stored
        // layout leaves `layout` null, so the editor opens with default data under a numbered
        // name.
        val gameId = entry.arguments?.getString("gameId").orEmpty()
        val layoutId = entry.arguments?.getString("layoutId").orEmpty()
        // The view model is scoped to this back stack entry. The factory, and the `gameId` it
        // receives, are used only when the entry first creates it.
        val vm: GameOverrideSettingsViewModel = viewModel(
            factory = GameOverrideSettingsViewModelFactory(gameId, app),
        )
        // Collected as state, so the name, data and flags below are recomputed whenever the
        // settings flow emits.
        val ui by vm.settings.collectAsState()
        // The layout is matched by id alone, while the default name counts only this game's
        // layouts. With two layouts for the game, a new one is offered the number 3.
        val layout = ui.gamepadLayouts.firstOrNull { it.id == layoutId }
        // Unnamed layouts get a numbered default name after this game's existing layouts.
        val name = layout?.name ?: stringResource(
            R.string.my_layout,
            ui.gamepadLayouts.count { it.gameId == gameId } + 1,
        )
        // A layout that is absent or not yet loaded is edited as an empty `GamepadLayoutData`.
        val data = layout?.let { vm.decodeGamepadLayout(it) } ?: GamepadLayoutData()
        val gameSettings = ui.game
        val gamePlatform = gameSettings?.platform
        val customPlatform = ui.customGame?.platform
        val editorPlatform = editorPlatform(gamePlatform, customPlatform)
        // The game's override wins over the general setting. Diagonal inversions stay hidden when
        // neither is set.
        val diagonal = ui.override?.enableDiagonalInputMapping
            ?: ui.general?.enableDiagonalInputMapping ?: false

        GamepadLayoutEditorScreen(
            layoutName = name,
            data = data,
            platform = editorPlatform,
            showDiagonalInversions = diagonal,
            onBack = onBack,
            onSave = { newName, newData ->
                gamepadLayoutSave(vm, layoutId, snackbarScope, controller, snackbarState, savedMessage, newName, newData)
            },
        )
    }
    composable(
        route = "gameOnScreenLayouts/{gameId}",
        arguments = listOf(navArgument("gameId") { type = NavType.StringType }),
    ) { entry ->
        val app = container
        val gameId = entry.arguments?.getString("gameId").orEmpty()
        val vm: GameOverrideSettingsViewModel = viewModel(
            factory = GameOverrideSettingsViewModelFactory(gameId, app),
        )
        GameOnScreenLayoutsScreen(
            viewModel = vm,
            onBack = onBack,
            onSelect = { layoutId -> onScreenNameSelected(controller, gameId, layoutId) },
            onPlay = { onScreenLayoutsClosed(controller, gameId) },
        )
    }
    composable(
        route = "onScreenLayoutEditor?gameId={gameId}&layoutId={layoutId}",
        arguments = listOf(
            navArgument("gameId") { type = NavType.StringType },
            navArgument("layoutId") { type = NavType.StringType },
        ),
    ) { entry ->
        val app = container
        val gameId = entry.arguments?.getString("gameId").orEmpty()
        val layoutId = entry.arguments?.getString("layoutId").orEmpty()
        val vm: GameOverrideSettingsViewModel = viewModel(
            factory = GameOverrideSettingsViewModelFactory(gameId, app),
        )
        val ui by vm.settings.collectAsState()
        val layout = ui.layouts.firstOrNull { it.id == layoutId }
        // Unnamed layouts get a numbered default name after this game's existing layouts.
        val name = layout?.name ?: stringResource(
            R.string.my_layout,
            ui.layouts.count { it.gameId == gameId } + 1,
        )
        val data = layout?.let { vm.decodeOnScreenLayout(it) } ?: OnScreenLayoutData()
        // The same order applies here: the override first, then the general setting, then
        // "landscape".
        val orientation = ui.override?.allowedOrientations
            ?: ui.general?.allowedOrientations ?: "landscape"
        // Opacity falls back to 0.6 when neither the override nor the general setting gives one.
        val opacity = ui.override?.onScreenLayoutOpacity
            ?: ui.general?.onScreenLayoutOpacity ?: 0.6f
        val gameSettings = ui.game
        val gamePlatform = gameSettings?.platform
        val customPlatform = ui.customGame?.platform
        val editorPlatform = editorPlatform(gamePlatform, customPlatform)
        val diagonal = ui.override?.enableDiagonalInputMapping
            ?: ui.general?.enableDiagonalInputMapping ?: false

        OnScreenLayoutEditorScreen(
            layoutName = name,
            data = data,
            allowedOrientations = orientation,
            layoutOpacity = opacity,
            platform = editorPlatform,
            showDiagonalInversions = diagonal,
            onBack = onBack,
            onSave = { newName, newData ->
                onScreenLayoutSave(vm, layoutId, snackbarScope, controller, snackbarState, savedMessage, newName, newData)
            },
        )
    }
    composable(
        route = "customDetails/{gameId}?playlistId={playlistId}",
        arguments = listOf(
            navArgument("gameId") { type = NavType.StringType },
            navArgument("playlistId") {
                // `playlistId` is an optional query argument, so it reaches the details screen as
                // null when the route omits it.
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
        ),
    ) { entry ->
        val app = container
        val gameId = entry.arguments?.getString("gameId").orEmpty()
        val playlistId = entry.arguments?.getString("playlistId")
        val vm: CustomGameDetailsViewModel = viewModel(
            factory = CustomGameDetailsViewModelFactory(gameId, app),
        )
        CustomGameDetailsScreen(
            viewModel = vm,
            onBack = onBack,
            onPlay = { id -> controller.navigate("customPlayer/$id") },
            onSettings = { id -> controller.navigate("gameSettings/$id") },
            onEdit = { id -> controller.navigate("customEdit/$id") },
            onTag = { tag -> controller.navigate("tag/${Uri.encode(tag)}") },
            onDeveloper = { value -> controller.navigate("filter/developer/${Uri.encode(value)}") },
            onPublisher = { value -> controller.navigate("filter/publisher/${Uri.encode(value)}") },
            playlistId = playlistId,
        )
    }
}
