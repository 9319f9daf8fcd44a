package io.pelnoria.swiff.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.ui.screens.*
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModelFactory
import io.pelnoria.swiff.ui.state.GameDetailsViewModel
import io.pelnoria.swiff.ui.state.GameDetailsViewModelFactory
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import io.pelnoria.swiff.ui.state.GamePlayerViewModelFactory
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.launch

// Overlay navigation host: opens [route] above an empty "overlayRoot" and closes itself
// once the user returns to that root.
@Composable
private fun OverlayHost(
    route: String,
    container: AppContainer,
    model: MainViewModel,
    onClose: () -> Unit,
    stopDsPlaybackPreserveResume: () -> Unit,
) {
    // Saved-layout snackbars are launched on this host's scope, not the editor's. They keep
    // showing after the editor screen is popped.
    val snackbarHostState = LocalSnackbarHostState.current
    // Resolved here because stringResource is composable and cannot be called inside the onSaved
    // lambdas.
    val layoutSavedMessage = stringResource(R.string.layout_saved)
    val overlayNavController = rememberNavController()
    val currentOverlayEntry by overlayNavController.currentBackStackEntryAsState()
    val scope = rememberCoroutineScope()
    var backLocked by remember { mutableStateOf(false) }
    // Keeps the root from counting as "returned to" before the first screen has opened. Without
    // it, the first pass sees "overlayRoot" and calls onClose at once.
    var hasShownDestination by remember { mutableStateOf(false) }
    LaunchedEffect(route) {
        // Wait one frame so the NavHost graph is set before navigating.
        withFrameNanos { }
        overlayNavController.navigate(route) {
            // popUpTo without inclusive keeps "overlayRoot" and drops whatever was above it, so a
            // new route replaces the open screen. launchSingleTop stops the same route from
            // stacking twice.
            popUpTo("overlayRoot")
            launchSingleTop = true
        }
    }
    // Keyed on the route pattern, not its arguments. Moving between two entries of one pattern,
    // such as details/A and details/B, does not rerun this.
    LaunchedEffect(currentOverlayEntry?.destination?.route) {
        // Each new destination takes back taps again, which releases the lock set by back.
        backLocked = false
        val currentRoute = currentOverlayEntry?.destination?.route
        if (currentRoute != null && currentRoute != "overlayRoot") {
            hasShownDestination = true
        } else if (currentRoute == "overlayRoot" && hasShownDestination) {
            onClose()
        }
    }
    // From the first screen the previous entry is "overlayRoot", so this pops to the root and the
    // effect above then calls onClose. onClose is called directly only when nothing sits behind
    // the current entry.
    val popOverlay = {
        if (overlayNavController.previousBackStackEntry != null) overlayNavController.popBackStack() else onClose()
    }
    // Back from screens: ignored until the destination changes, so repeated taps pop only once.
    val back: () -> Unit = {
        if (!backLocked) {
            // The lock is set before the pop is scheduled, so a second tap in the same frame sees
            // it.
            backLocked = true
            // popOverlay is not suspending. The launch only moves the pop out of the click
            // callback.
            scope.launch { popOverlay() }
        }
    }
    // System back calls popOverlay directly and does not check or set backLocked.
    BackHandler { popOverlay() }
    // Forward screens slide in from an eighth of the width on the right and push the old one an
    // eighth left. Pop reverses this. With a 1080 px wide host, each offset is 135 px over 200 ms,
    // with a fade.
    NavHost(
        navController = overlayNavController,
        startDestination = "overlayRoot",
        modifier = Modifier.fillMaxSize(),
        enterTransition = { fadeIn(tween(200)) + slideInHorizontally(tween(200)) { it / 8 } },
        exitTransition = { fadeOut(tween(200)) + slideOutHorizontally(tween(200)) { -it / 8 } },
        popEnterTransition = { fadeIn(tween(200)) + slideInHorizontally(tween(200)) { -it / 8 } },
        popExitTransition = { fadeOut(tween(200)) + slideOutHorizontally(tween(200)) { it / 8 } },
    ) {
        // Must stay empty and remain the start destination. The close check and popUpTo both rely
        // on this exact route string.
        composable("overlayRoot") { }
        composable(Route.Settings.value) {
            SettingsScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        composable("downloads") {
            DownloadsScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        composable("settingsHome") {
            HomeSettingsScreen(model, back)
        }
        composable("settingsAppearance") {
            AppearanceSettingsScreen(model, back)
        }
        composable("settingsLibrary") {
            LibrarySettingsScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        composable("dataManagement") {
            DataManagementScreen(model, back)
        }
        composable("settingsVideo") {
            GameSettingsScreen(model, back)
        }
        composable("settingsInput") {
            InputSettingsScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        composable("settingsAchievements") {
            AchievementsSettingsScreen(model, back)
        }
        composable("settingsGamepadLayouts") {
            GamepadLayoutsScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        // Optional query arguments default to "", and deviceIndex to "-1". deviceIndex travels as
        // a string, so a missing or non-numeric value ends up as -1 after toIntOrNull.
        composable(
            "gamepadLayoutEditor/{layoutId}?gameId={gameId}&device={device}&deviceIndex={deviceIndex}",
            arguments = listOf(
                navArgument("gameId") { defaultValue = "" },
                navArgument("device") { defaultValue = "" },
                navArgument("deviceIndex") { defaultValue = "-1" },
            ),
        ) { entry ->
            GamepadLayoutEditorScreen(
                model = model,
                layoutId = entry.arguments?.getString("layoutId") ?: "",
                gameId = entry.arguments?.getString("gameId") ?: "",
                device = entry.arguments?.getString("device") ?: "",
                deviceIndex = entry.arguments?.getString("deviceIndex")?.toIntOrNull() ?: -1,
                onBack = back,
                onSaved = { scope.launch { snackbarHostState.showSnackbar(layoutSavedMessage) } },
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("settingsLayouts") {
            LayoutsSettingsScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        composable(
            "layoutEditor/{layoutId}?gameId={gameId}",
            arguments = listOf(navArgument("gameId") { defaultValue = "" }),
        ) { entry ->
            LayoutEditorScreen(
                model = model,
                layoutId = entry.arguments?.getString("layoutId") ?: "",
                gameId = entry.arguments?.getString("gameId") ?: "",
                onBack = back,
                onSaved = { scope.launch { snackbarHostState.showSnackbar(layoutSavedMessage) } },
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("settingsRuntime") {
            RuntimeSettingsScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        composable("runtimePlayer/{route}") { entry ->
            RuntimePlayerScreen(
                model = model,
                route = entry.arguments?.getString("route") ?: "",
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("customDrives") {
            CustomDrivesScreen(model, back)
        }
        composable("dualScreen") {
            DualScreenSettingsScreen(model, back)
        }
        composable("settingsDiscord") {
            DiscordSettingsScreen(model, back)
        }
        composable("settingsRemotePlay") {
            RemotePlaySettingsScreen(model, back)
        }
        composable("about") {
            AboutScreen(model = model, onBack = back, onNavigate = { overlayNavController.navigate(it) })
        }
        composable("developerOptions") {
            DeveloperOptionsScreen(model, back)
        }
        composable("licenses") {
            LicensesScreen(back)
        }
        // playlistId is nullable with a null default, so the screen receives null rather than ""
        // when the query is absent.
        composable(
            "details/{gameId}?playlistId={playlistId}",
            arguments = listOf(navArgument("playlistId") {
                nullable = true
                defaultValue = null
            }),
        ) { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            // viewModel() inside a NavHost destination is scoped to that back stack entry. Each
            // entry gets its own GameDetailsViewModel, and the factory is only used when the
            // entry's model is first created.
            GameDetailsScreen(
                viewModel = viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                playlistId = entry.arguments?.getString("playlistId"),
                snackbarHostState = snackbarHostState,
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("edit/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            GameEditScreen(
                viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                model,
                back,
            )
        }
        composable("gameSettings/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            PerGameSettingsScreen(
                viewModel = viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("gameRuntimePlayer/{gameId}/{route}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            GameRuntimePlayerScreen(
                viewModel = viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                route = entry.arguments?.getString("route") ?: "",
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("gameGamepadLayouts/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            GameGamepadLayoutsScreen(
                viewModel = viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("gameGamepadLayoutEditor/{gameId}/{layoutId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            GameGamepadLayoutEditorScreen(
                viewModel = viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                layoutId = entry.arguments?.getString("layoutId") ?: "",
                onBack = back,
                onSaved = { scope.launch { snackbarHostState.showSnackbar(layoutSavedMessage) } },
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("gameLayouts/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            GameLayoutsScreen(
                viewModel = viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("gameLayoutEditor/{gameId}/{layoutId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            GameLayoutEditorScreen(
                viewModel = viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                layoutId = entry.arguments?.getString("layoutId") ?: "",
                onBack = back,
                onSaved = { scope.launch { snackbarHostState.showSnackbar(layoutSavedMessage) } },
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        // application stays null when omitted. Unlike the other string arguments, it is passed on
        // without an empty-string fallback.
        composable(
            "player/{gameId}?application={application}",
            arguments = listOf(navArgument("application") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }),
        ) { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            val application = entry.arguments?.getString("application")
            // The player gets onClose as well as back, so it can dismiss the whole overlay instead
            // of popping one screen.
            GamePlayerScreen(
                viewModel<GamePlayerViewModel>(
                    factory = GamePlayerViewModelFactory(gameId, container, application = application),
                ),
                back,
                onClose,
                stopDsPlaybackPreserveResume,
            )
        }
        // Same optional playlistId handling as "details": null when absent.
        composable(
            "customDetails/{gameId}?playlistId={playlistId}",
            arguments = listOf(navArgument("playlistId") {
                nullable = true
                defaultValue = null
            }),
        ) { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            CustomGameDetailsScreen(
                viewModel = viewModel<CustomGameDetailsViewModel>(
                    factory = CustomGameDetailsViewModelFactory(gameId, container),
                ),
                playlistId = entry.arguments?.getString("playlistId"),
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("customEdit/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            CustomGameEditScreen(
                viewModel<CustomGameDetailsViewModel>(factory = CustomGameDetailsViewModelFactory(gameId, container)),
                model,
                back,
            )
        }
        composable("customPlayer/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            // Same player screen as "player". Here the factory takes a positional third argument
            // and no application.
            GamePlayerScreen(
                viewModel<GamePlayerViewModel>(factory = GamePlayerViewModelFactory(gameId, container, true)),
                back,
                onClose,
                stopDsPlaybackPreserveResume,
            )
        }
        composable("shelf/{kind}") { entry ->
            ShelfScreen(
                model = model,
                kind = entry.arguments?.getString("kind") ?: "",
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("userPlaylist/{playlistId}") { entry ->
            UserPlaylistScreen(
                model = model,
                playlistId = entry.arguments?.getString("playlistId") ?: "",
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("userPlaylistEdit/{playlistId}") { entry ->
            PlaylistEditScreen(model, entry.arguments?.getString("playlistId") ?: "", back)
        }
        composable("tag/{tag}") { entry ->
            TagScreen(
                model = model,
                tag = entry.arguments?.getString("tag") ?: "",
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
        composable("filter/{field}/{value}") { entry ->
            FilterScreen(
                model = model,
                field = entry.arguments?.getString("field") ?: "",
                value = entry.arguments?.getString("value") ?: "",
                onBack = back,
                onNavigate = { overlayNavController.navigate(it) },
            )
        }
    }
}
