/*
 * Builds the root Compose UI. SwiffApp picks one of three shells: a direct game launch, a remote
 * play join, or the main app. AppShell wraps each of them to apply the theme and to provide one
 * snackbar host through composition locals. In the main app, SwiffAppContent waits for settings,
 * the catalog check, onboarding and home readiness before it shows AppScaffold. AppScaffold holds
 * the tab NavHost (Home, Library, Search), a side rail or bottom bar for navigation, and a
 * full-screen OverlayHost with its own NavHost for settings, details, editors and the player. A
 * single nullable route string drives the overlay, and FocusRequesters, BackHandlers and
 * frame-by-frame retries pass non-touch focus between the content and the navigation.
 */
package io.pelnoria.swiff.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.DefaultOnScreenLayoutOpacity
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.remoteplay.LocalGameMatch
import io.pelnoria.swiff.data.remoteplay.RemotePlayState
import io.pelnoria.swiff.data.remoteplay.SessionPhase
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.CustomGameRepository
import io.pelnoria.swiff.data.runtime.isDesktopDebug
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.ApplicationOption
import io.pelnoria.swiff.ui.components.ApplicationSelectionDialog
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.FocusNavigationGate
import io.pelnoria.swiff.ui.components.Kaomojis
import io.pelnoria.swiff.ui.components.QrLinkDialog
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.focusNavigationActive
import io.pelnoria.swiff.ui.screens.*
import io.pelnoria.swiff.ui.screens.AboutScreen
import io.pelnoria.swiff.ui.screens.CustomGameDetailsScreen
import io.pelnoria.swiff.ui.screens.DownloadsScreen
import io.pelnoria.swiff.ui.screens.FilteredGamesScreen
import io.pelnoria.swiff.ui.screens.GameDetailsScreen
import io.pelnoria.swiff.ui.screens.GameGamepadLayoutsScreen
import io.pelnoria.swiff.ui.screens.GameOnScreenLayoutsScreen
import io.pelnoria.swiff.ui.screens.GameOverrideSettingsScreen
import io.pelnoria.swiff.ui.screens.GamePlayerRuntimeSettingsScreen
import io.pelnoria.swiff.ui.screens.GamePlayerScreen
import io.pelnoria.swiff.ui.screens.GamepadLayoutEditorScreen
import io.pelnoria.swiff.ui.screens.GamepadLayoutsScreen
import io.pelnoria.swiff.ui.screens.HomeScreen
import io.pelnoria.swiff.ui.screens.InputSettingsScreen
import io.pelnoria.swiff.ui.screens.LibraryScreen
import io.pelnoria.swiff.ui.screens.LibrarySettingsScreen
import io.pelnoria.swiff.ui.screens.LoadingScreen
import io.pelnoria.swiff.ui.screens.OnScreenLayoutEditorScreen
import io.pelnoria.swiff.ui.screens.OnScreenLayoutsScreen
import io.pelnoria.swiff.ui.screens.OobeScreen
import io.pelnoria.swiff.ui.screens.PlayerRuntimeSettingsScreen
import io.pelnoria.swiff.ui.screens.RuntimeSettingsScreen
import io.pelnoria.swiff.ui.screens.SearchScreen
import io.pelnoria.swiff.ui.screens.SettingsScreen
import io.pelnoria.swiff.ui.screens.ShelfScreen
import io.pelnoria.swiff.ui.screens.TagGamesScreen
import io.pelnoria.swiff.ui.screens.UserPlaylistScreen
import io.pelnoria.swiff.ui.screens.layoutOwners
import io.pelnoria.swiff.ui.screens.ownerPlatform
import io.pelnoria.swiff.ui.settings.rememberIsAndroidTv
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModelFactory
import io.pelnoria.swiff.ui.state.GameDetailsViewModel
import io.pelnoria.swiff.ui.state.GameDetailsViewModelFactory
import io.pelnoria.swiff.ui.state.GameOverrideSettingsState
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModelFactory
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import io.pelnoria.swiff.ui.state.GamePlayerViewModelFactory
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.MainViewModelFactory
import io.pelnoria.swiff.ui.theme.SwiffTheme
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    // Game-scoped gamepad layout editor. layoutId is either a stored layout's id or the literal
    // "new" sent by newGameGamepadLayout, and saveGameGamepadLayout treats "new" as a create.
    composable(
        route = "gameGamepadLayoutEditor/{gameId}/{layoutId}",
        arguments = listOf(
            navArgument("gameId") { type = NavType.StringType },
            navArgument("layoutId") { type = NavType.StringType },
        ),
    ) { entry ->
        val app = container
        // Missing arguments become empty strings rather than null, so the view model factory and
        // the id lookups below always receive a String.
        val gameId = entry.arguments?.getString("gameId").orEmpty()
        val layoutId = entry.arguments?.getString("layoutId").orEmpty()
        // viewModel() scopes the instance to this back stack entry, so every overlay destination
        // that builds a GameOverrideSettingsViewModel for the same game gets its own instance.
        val vm: GameOverrideSettingsViewModel = viewModel(
            factory = GameOverrideSettingsViewModelFactory(gameId, app),
        )
        // Collected as state, so the editor recomposes when the game's layouts, override or
        // general settings change. The first composition sees the flow's current value.
        val ui by vm.settings.collectAsState()
        // For "new" no layout matches, so layout is null and the name and data defaults below
        // apply.
        val layout = ui.gamepadLayouts.firstOrNull { it.id == layoutId }
        // Unnamed layouts get a numbered default name after this game's existing layouts.
        val name = layout?.name ?: stringResource(
            R.string.my_layout,
            ui.gamepadLayouts.count { it.gameId == gameId } + 1,
        )
        // A stored layout is decoded into editor data. A new layout starts from a
        // default-constructed GamepadLayoutData.
        val data = layout?.let { vm.decodeGamepadLayout(it) } ?: GamepadLayoutData()
        val gameSettings = ui.game
        val gamePlatform = gameSettings?.platform
        val customPlatform = ui.customGame?.platform
        // The catalog game's platform wins and the custom game's platform is the fallback. With
        // neither, the editor gets a null platform.
        val editorPlatform = editorPlatform(gamePlatform, customPlatform)
        // The per-game override wins over the general setting, and false applies only when both
        // are null. For example, override null and general true gives true, while override false
        // and general true gives false.
        val diagonal = ui.override?.enableDiagonalInputMapping
            ?: ui.general?.enableDiagonalInputMapping ?: false

        // onSave passes the edited name and data to saveGameGamepadLayout. On success that
        // function selects a newly created layout for the game, shows savedMessage and pops this
        // editor off the overlay stack.
        GamepadLayoutEditorScreen(
            layoutName = name,
            data = data,
            platform = editorPlatform,
            showDiagonalInversions = diagonal,
            onBack = onBack,
            onSave = { newName, newData ->
                saveGameGamepadLayout(vm, layoutId, snackbarScope, controller, snackbarState, savedMessage, newName, newData)
            },
        )
    }
    // The game's on-screen layout list. Picking a layout opens gameLayoutEditor with its id, and
    // the new action opens the same editor with the literal id "new".
    composable(
        route = "gameLayouts/{gameId}",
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
            onSelect = { layoutId -> openGameLayoutEditor(controller, gameId, layoutId) },
            onNew = { newGameLayout(controller, gameId) },
        )
    }
    // Game-scoped on-screen layout editor. It resolves its layout the same way as the gamepad
    // editor above, but from ui.layouts.
    composable(
        route = "gameLayoutEditor/{gameId}/{layoutId}",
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
        // Looks only in ui.layouts, the on-screen layouts. A "new" id finds nothing, which
        // triggers the numbered default name and empty data.
        val layout = ui.layouts.firstOrNull { it.id == layoutId }
        // Unnamed layouts get a numbered default name after this game's existing layouts.
        val name = layout?.name ?: stringResource(
            R.string.my_layout,
            ui.layouts.count { it.gameId == gameId } + 1,
        )
        // A stored layout is decoded into editor data. A new layout starts from a
        // default-constructed OnScreenLayoutData.
        val data = layout?.let { vm.decodeOnScreenLayout(it) } ?: OnScreenLayoutData()
        // Orientation and opacity follow the same override-then-general order. "landscape" and
        // DefaultOnScreenLayoutOpacity apply only when neither level sets a value.
        val orientation = ui.override?.allowedOrientations
            ?: ui.general?.allowedOrientations ?: "landscape"
        val opacity = ui.override?.onScreenLayoutOpacity
            ?: ui.general?.onScreenLayoutOpacity ?: DefaultOnScreenLayoutOpacity
        val gameSettings = ui.game
        val gamePlatform = gameSettings?.platform
        val customPlatform = ui.customGame?.platform
        val editorPlatform = editorPlatform(gamePlatform, customPlatform)
        val diagonal = ui.override?.enableDiagonalInputMapping
            ?: ui.general?.enableDiagonalInputMapping ?: false

        // On save, saveGameOnScreenLayout selects a newly created layout for the game, shows
        // savedMessage and pops this editor.
        OnScreenLayoutEditorScreen(
            layoutName = name,
            data = data,
            allowedOrientations = orientation,
            layoutOpacity = opacity,
            platform = editorPlatform,
            showDiagonalInversions = diagonal,
            onBack = onBack,
            onSave = { newName, newData ->
                saveGameOnScreenLayout(vm, layoutId, snackbarScope, controller, snackbarState, savedMessage, newName, newData)
            },
        )
    }
    // Custom game details. playlistId is an optional query argument declared nullable with a null
    // default, so a route without ?playlistId= gives null instead of an empty string.
    composable(
        route = "customDetails/{gameId}?playlistId={playlistId}",
        arguments = listOf(
            navArgument("gameId") { type = NavType.StringType },
            navArgument("playlistId") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
        ),
    ) { entry ->
        val app = container
        val gameId = entry.arguments?.getString("gameId").orEmpty()
        // No orEmpty here, so the screen receives null when no playlist travels with the route.
        val playlistId = entry.arguments?.getString("playlistId")
        val vm: CustomGameDetailsViewModel = viewModel(
            factory = CustomGameDetailsViewModelFactory(gameId, app),
        )
        // Every route built here is navigated inside the same overlay controller. Free-text tag,
        // developer and publisher values are Uri.encode'd so that slashes or question marks in
        // them stay inside one path segment.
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

/** SwiFF root: theme, persistent sidebar (rail + catalog), and the routed content area. */
@Composable
fun SwiffApp(
    container: AppContainer,
    directLaunch: DirectLaunchRequest? = null,
    externalSwf: Uri? = null,
    sharedUrl: String? = null,
    requestedDestination: String? = null,
    remoteJoin: String? = null,
    onExitRequested: () -> Unit = {
    },
    onDirectLaunchHandled: () -> Unit = {
    },
    onExternalHandled: () -> Unit = {
    },
    onSharedHandled: () -> Unit = {
    },
    onDestinationHandled: () -> Unit = {
    },
    onRemoteJoinHandled: () -> Unit = {
    }
) {
    // A direct launch request takes precedence over a remote join. Both branches bypass
    // MainViewModel; only the else branch creates it.
    when {
        directLaunch != null -> DirectLaunchApp(container, directLaunch, onExitRequested, onDirectLaunchHandled)
        remoteJoin != null -> RemotePlayJoinApp(container, remoteJoin, onRemoteJoinHandled)
        else -> {
            // viewModel() returns the same MainViewModel across recompositions and configuration
            // changes of the hosting owner, so its flows are not restarted.
            val vm: MainViewModel =
                viewModel(factory = MainViewModelFactory(container))
            val settings by vm.settings.collectAsState()
            val gameCount by vm.gameCount.collectAsState()
            // catalogChecked becomes nativeBrowserLoaded, where null means still loading.
            // gameCount is passed as the onboarding step and homeReady as swiffLoaded.
            val catalogChecked by vm.catalogChecked.collectAsState()
            val homeReady by vm.homeReady.collectAsState()

            // Until settings load, AppShell gets neutral values: no dynamic colour, an empty theme
            // mode and accent, no pure black and no system font.
            AppShell(
                dynamicColor = settings?.dynamicColor ?: false,
                themeMode = settings?.themeMode ?: "",
                accentColor = settings?.accentColor ?: "",
                pureBlack = settings?.pureBlack ?: false,
                useSystemFont = settings?.useSystemFont ?: false,
            ) {
                // it is AppShell's bottom-inset setter. It travels as onSaveWindowWidth and then
                // as AppScaffold's onSnackbarInset. The handled callbacks keep their order:
                // onSharedHandled reaches AppScaffold as onOpenCatalog, which the Library tab
                // calls once it has handled the shared URL.
                SwiffAppContent(vm, container, externalSwf, sharedUrl, requestedDestination, onExternalHandled, onSharedHandled, onDestinationHandled, settings,
                    nativeBrowserLoaded = catalogChecked, onboardingStep = gameCount, swiffLoaded = homeReady, onSaveWindowWidth = it)
            }
        }
    }
}

/**
 * Start padding for the content in landscape, which is also the rail's collapsed width in
 * AppNavigation. The two uses must stay equal so the collapsed rail exactly fills the reserved
 * strip.
 */
private val RailWidth = 80.dp

/**
 * Main screen after onboarding. It hosts the tab NavHost, the navigation, the overlay host and the
 * startup tip, and it reacts to incoming SWFs, shared URLs, requested destinations and database
 * updates. overlayRoute is the single source of truth for the overlay: while it is set, the
 * content refuses focus and navigation is disabled.
 */
@Composable
private fun AppScaffold(
    container: AppContainer,
    model: MainViewModel,
    externalSwf: Uri?,
    sharedUrl: String?,
    requestedDestination: String?,
    onExternalSwfHandled: () -> Unit,
    onOpenCatalog: () -> Unit,
    onRequestedDestinationHandled: () -> Unit,
    onSnackbarInset: (Dp) -> Unit,
) {
    // Controller for the tabs only. OverlayHost keeps its own controller, so overlay routes never
    // enter this back stack.
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val context = LocalContext.current
    // Null when the context is not an Activity. It is the nullable receiver of
    // openExternalUrlOrShowError below.
    val activity = context as? Activity
    val settings by model.settings.collectAsState()
    val configuration = LocalConfiguration.current
    // Landscape gives a side rail with start padding. Portrait gives a bottom bar with bottom
    // padding equal to the bar's measured height.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val density = LocalDensity.current
    // Measured height of the bottom bar in portrait, set from onSizeChanged below. It starts at
    // 0.dp, so the first frame has no bottom padding.
    var navigationBarHeight by remember { mutableStateOf(0.dp) }
    val scope = rememberCoroutineScope()
    val snackbar = LocalSnackbarHostState.current
    // The pending update counts of all configured platforms are summed. Null counts are skipped,
    // and if every count is null the total stays null instead of 0. For example, 2, null and 3
    // give 5.
    val configuredPlatforms = CatalogPlatform.flashpointPlatforms
    val availableUpdateCount = configuredPlatforms
        .mapNotNull { platform -> model.updateCount(platform).collectAsState().value }
        .takeIf { it.isNotEmpty() }
        ?.sum()
    // The text is built on every composition. With a null count it is the empty string.
    val updateNotificationText = availableUpdateCount?.let {
        stringResource(R.string.settings_database_update_available_body, it)
    }.orEmpty()
    val goToUpdateSettings = stringResource(R.string.go_to_settings)
    val isAndroidTv = rememberIsAndroidTv()
    // Route of the open overlay, or null when none is shown. Setting it starts the fade-in of
    // OverlayHost below.
    var overlayRoute by remember { mutableStateOf<String?>(null) }
    val inputModeManager = LocalInputModeManager.current
    val navigationFocusRequester = remember { FocusRequester() }
    var navigationScrimVisible by remember { mutableStateOf(false) }
    var showingUpdateNotice by remember { mutableStateOf(false) }
    // Saved across recreation. It is null until settings arrive, true while the startup tip still
    // has to be offered, and false once it was offered or is disabled.
    var startupTipPending by rememberSaveable { mutableStateOf<Boolean?>(null) }
    var startupTipVisible by rememberSaveable { mutableStateOf(false) }
    val customGameAdded = stringResource(R.string.custom_game_added)
    // openOverlay sets the route directly. closeOverlay only raises overlayClosing, and the effect
    // below performs the clear in its own coroutine instead of inside the caller.
    val openOverlay: (String) -> Unit = { route -> overlayRoute = route }
    var overlayClosing by remember { mutableStateOf(false) }
    val closeOverlay = { overlayClosing = true }

    // Clears the route, then resets the flag. The reset relaunches this effect with false, which
    // does nothing.
    LaunchedEffect(overlayClosing) {
        if (overlayClosing) {
            overlayRoute = null
            overlayClosing = false
        }
    }

    // Snackbars sit above the bottom bar only in portrait with no overlay. In landscape, or above
    // the full-screen overlay, the inset is zero.
    LaunchedEffect(navigationBarHeight, isLandscape, overlayRoute) {
        onSnackbarInset(if (!isLandscape && overlayRoute == null) navigationBarHeight else 0.dp)
    }
    // A requested destination opens as an overlay, then the caller is told the request was handled
    // so it can clear the value and avoid reopening it.
    LaunchedEffect(requestedDestination) {
        if (requestedDestination != null) {
            openOverlay(requestedDestination)
            onRequestedDestinationHandled()
        }
    }
    // Runs whenever databaseReady changes, but only a true value starts the update check.
    LaunchedEffect(settings?.databaseReady) {
        if (settings?.databaseReady == true) model.checkDatabaseUpdates()
    }

    // An incoming SWF first switches to the Library tab, then marks the request handled, then
    // imports the file. The callback shows custom_game_added on success, or the returned message
    // (empty when null) otherwise.
    LaunchedEffect(externalSwf) {
        if (externalSwf != null) {
            // The route is read when the effect runs. navigateMain does nothing if Library is
            // already shown.
            navigateMain(navController, navBackStackEntry?.destination?.route, Route.Library.value)
            onExternalSwfHandled()
            model.importSwf(externalSwf) { added, message, _, _ ->
                scope.launch { snackbar?.showSnackbar(if (added) customGameAdded else message.orEmpty()) }
            }
        }
    }
    // A shared URL only switches to the Library tab. Library receives the URL itself through
    // AppNavHost's externalSwfLabel.
    LaunchedEffect(sharedUrl) {
        if (sharedUrl != null) {
            navigateMain(navController, navBackStackEntry?.destination?.route, Route.Library.value)
        }
    }
    // Keyed on settings != null, so it runs when settings first arrive. Pending becomes false only
    // when askForTipOnStartup is explicitly false; true and null both give true. A value already
    // restored from saved state is kept.
    LaunchedEffect(settings != null) {
        if (startupTipPending == null && settings != null) {
            startupTipPending = settings?.askForTipOnStartup != false
        }
    }
    // Skipped on TV, when update notifications are off or unknown, and when automatic updates are
    // on. showingUpdateNotice is never reset in this scaffold, so the notice is offered at most
    // once per scaffold instance.
    LaunchedEffect(availableUpdateCount, settings?.notifyDatabaseUpdates, settings?.autoUpdateDatabases, isAndroidTv) {
        if (isAndroidTv || settings?.notifyDatabaseUpdates != true || settings?.autoUpdateDatabases == true) return@LaunchedEffect
        val updateCount = availableUpdateCount ?: return@LaunchedEffect
        if (updateCount <= 0 || showingUpdateNotice) return@LaunchedEffect
        // Set before the host check, so a missing snackbar host also suppresses later attempts.
        showingUpdateNotice = true
        val host = snackbar ?: return@LaunchedEffect
        // The snackbar runs in a child job. After 5 seconds the current snackbar is dismissed if
        // the job is still active, and join keeps the effect alive until showUpdateNoticeSnackbar
        // returns.
        val job = launch { showUpdateNoticeSnackbar(host, updateNotificationText, goToUpdateSettings, openOverlay) }
        delay(5_000)
        if (job.isActive) host.currentSnackbarData?.dismiss()
        job.join()
    }
    // contentFocused mirrors whether anything inside the content box holds focus. The focus retry
    // loop below reads it.
    val contentFocusRequester = remember { FocusRequester() }
    var contentFocused by remember { mutableStateOf(false) }
    // Saves the content's focused child so it can be restored later, then moves focus to the first
    // navigation item. The scrim shows only if that request succeeds.
    val onBackRequest = remember {
        {
            contentFocusRequester.saveFocusedChild()
            if (navigationFocusRequester.requestFocus()) navigationScrimVisible = true
        }
    }
    // Intercepts back only for non-touch input with nothing open and the navigation not focused.
    // With touch input the default back behaviour applies.
    BackHandler(
        enabled = overlayRoute == null && !startupTipVisible && !navigationScrimVisible &&
            inputModeManager.inputMode != InputMode.Touch,
        onBack = onBackRequest,
    )

    // Navigation is disabled as soon as an overlay opens and re-enabled 600 ms after it closes.
    // Reopening within that window restarts the effect and cancels the pending re-enable.
    var navigationEnabled by remember { mutableStateOf(true) }
    LaunchedEffect(overlayRoute) {
        if (overlayRoute != null) {
            navigationEnabled = false
        } else {
            delay(600)
            navigationEnabled = true
        }
    }

    // A counter rather than a flag, so every leave request relaunches the effect below, even while
    // an earlier one is still retrying.
    var leaveRequests by remember { mutableIntStateOf(0) }
    val focusManager = LocalFocusManager.current
    val onLeaveOverlay: () -> Unit = remember(focusManager) {
        {
            // Drop focus first; the effect below then hands it back to the content.
            focusManager.clearFocus(force = true)
            leaveRequests++
        }
    }
    LaunchedEffect(leaveRequests) {
        // The first composition has a count of 0 and must not steal focus.
        if (leaveRequests == 0) return@LaunchedEffect

        // Retry for up to 24 frames until the content accepts focus.
        repeat(24) {
            // Each attempt waits for a frame, giving a tab switch from navigateMain time to
            // compose a focus target. After 24 failures the effect stops and focus stays cleared.
            withFrameNanos {}
            if (contentFocusRequester.requestFocus()) return@LaunchedEffect
        }
    }

    // focusNavigationActive() becoming true with nothing over the content triggers the focus
    // hand-off below.
    val navigating = focusNavigationActive()
    LaunchedEffect(navigating, overlayRoute, startupTipVisible) {
        if (navigating && overlayRoute == null && !startupTipVisible) {
            // Retry for up to 24 frames, stopping as soon as the content holds focus.
            repeat(24) {
                withFrameNanos {}
                if (contentFocused) return@LaunchedEffect
                // Restoring the previously focused child comes first, so returning from the
                // navigation lands on the same item. requestFocus is the fallback.
                if (contentFocusRequester.restoreFocusedChild() || contentFocusRequester.requestFocus()) return@LaunchedEffect
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        // Content area. It is padded so the tabs do not sit under the rail or the bar, and it is a
        // focus group with its own requester and focus restorer.
        Box(
            Modifier
                .fillMaxSize()
                .padding(
                    start = if (isLandscape) RailWidth else 0.dp,
                    bottom = if (isLandscape) 0.dp else navigationBarHeight,
                )
                .focusRequester(contentFocusRequester)
                .onFocusChanged { contentFocused = it.hasFocus }
                .focusProperties {
                    // While an overlay or the startup tip is up, focus cannot enter the content,
                    // so D-pad moves cannot reach tabs hidden behind them.
                    onEnter = {
                        if (overlayRoute != null || startupTipVisible) cancelFocusChange()
                    }
                }
                .focusRestorer()
                .focusGroup(),
        ) {
            // overlayOpen also counts the startup tip. showStartupTip is true while the tip is
            // pending or still undecided (null), while pendingStartupTip is true only when it is
            // pending. Home calls onStartupTipShown when it is ready.
            AppNavHost(
                navController = navController,
                model = model,
                modifier = Modifier,
                onOpenOverlay = openOverlay,
                overlayOpen = overlayRoute != null || startupTipVisible,
                externalSwfLabel = sharedUrl,
                onOpenCatalog = onOpenCatalog,
                onRequestNavigationFocus = onBackRequest,
                showStartupTip = startupTipPending != false,
                pendingStartupTip = startupTipPending == true,
                onStartupTipShown = {
                    if (startupTipPending == true) {
                        // Pending turns false before the tip is shown. Being saved state, this
                        // stops the tip from reappearing after recreation.
                        startupTipPending = false
                        startupTipVisible = true
                    }
                },
            )
            // Drawn inside the padded content box, so it dims the tabs but not the navigation.
            NavigationScrim(navigationScrimVisible)
        }

        // Portrait measurements become the content's bottom padding. They are ignored while the
        // scrim is visible, so the padding keeps its last value while the navigation holds focus.
        val navigationModifier = if (isLandscape) {
            Modifier.align(Alignment.CenterStart)
        } else {
            Modifier
                .align(Alignment.BottomCenter)
                .onSizeChanged { size ->
                    if (!navigationScrimVisible) {
                        navigationBarHeight = with(density) { size.height.toDp() }
                    }
                }
        }
        // navEnabled is also false while the startup tip shows. onClosePanel is onLeaveOverlay,
        // which clears focus and hands it back to the content after a tab is picked.
        AppNavigation(
            navController = navController,
            drawerFirstItemFocus = navigationFocusRequester,
            navEnabled = navigationEnabled && !startupTipVisible,
            windowExpanded = isLandscape,
            onNavigationFocusChanged = { navigationScrimVisible = it },
            onClosePanel = onLeaveOverlay,
            modifier = navigationModifier,
        )

        // Fades the overlay in and out. During the fade-out overlayRoute is already null, so
        // OverlayHost gets a null route and its navigate effect returns early.
        AnimatedVisibility(
            visible = overlayRoute != null,
            enter = fadeIn(animationSpec = tween(180)),
            exit = fadeOut(animationSpec = tween(150)),
        ) {
            // onClose is closeOverlay, which defers the clear to the effect near the top of this
            // function.
            OverlayHost(
                route = overlayRoute,
                container = container,
                model = model,
                onClose = closeOverlay,
                onOpenExternalLink = { url -> activity.openExternalUrlOrShowError(container, url) },
            )
        }
        // Composed last, so the dialog sits above the tabs, the navigation and the overlay.
        if (startupTipVisible) {
            StartupTipDialog(onDismiss = { startupTipVisible = false })
        }
    }
}

// Crossfades between the stacked layout (icon above label) and the inline layout as transition goes from 0 to 1.
@Composable
private fun NavigationBarEntry(
    transition: Float,
    route: Route,
    textColor: Color,
    background: State<Color>,
    selected: Boolean,
) {
    // Both layouts are composed while 0 < transition < 1, one fading out as the other fades in,
    // and they overlap in the parent Box. For example, 0.3 draws the stacked layout at alpha 0.7
    // and the inline layout at 0.3.
    if (transition < 1f) {
        Column(
            modifier = Modifier
                .graphicsLayer { alpha = 1f - transition },
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the stacked layout has the pill behind the icon, painted with the animated
            // background colour.
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(32.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(background.value),
                contentAlignment = Alignment.Center,
            ) {
                RouteIcon(route, selected)
            }
            Text(
                text = stringResource(route.titleRes),
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
    if (transition > 0f) {
        Row(
            modifier = Modifier
                .graphicsLayer { alpha = transition }
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RouteIcon(route, selected)
            Text(
                text = stringResource(route.titleRes),
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Creates a snackbar host and a non-suspending launcher, provides both as composition locals, and
 * draws snackbarContent inside AppShellContent. scaleState holds the bottom inset and starts at
 * 0.dp.
 */
@Composable
private fun appShellContent(snackbarContent: @Composable (PaddingValues) -> Unit) {
    FocusNavigationGate(true)
    val snackbarHostState = remember { SnackbarHostState() }
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // Rebuilt only if the coroutine scope changes, so consumers of LocalSnackbarLauncher keep a
    // stable lambda.
    val launch = remember(scope) { { message: String -> appShellOnMessage(scope, snackbarHostState, message) } }
    val scaleState = remember { mutableStateOf(0.dp) }
    CompositionLocalProvider(
        LocalSnackbarHostState provides snackbarHostState,
        LocalSnackbarLauncher provides launch,
    ) {
        appShellSnackbarContent(view, snackbarHostState, snackbarContent, scaleState)
    }
}

// Overlay navigation host: opens [route] above an empty "overlayRoot" and closes itself
// once the user returns to that root.
@Composable
private fun OverlayHost(
    route: String?,
    container: AppContainer,
    model: MainViewModel,
    onClose: () -> Unit,
    stopDsPlaybackPreserveResume: () -> Unit = {},
    onOpenExternalLink: (String) -> Unit = {},
) {
    // May be null when no provider sits above. The layout editors and game details receive it as
    // is.
    val snackbarHostState = LocalSnackbarHostState.current
    val layoutSavedMessage = stringResource(R.string.layout_saved)
    val overlayNavController = rememberNavController()
    val currentOverlayEntry by overlayNavController.currentBackStackEntryAsState()
    val scope = rememberCoroutineScope()
    // Blocks repeated back presses from the screens until the destination changes.
    var backLocked by remember { mutableStateOf(false) }
    // Becomes true only after a real destination has appeared, so the initial overlayRoot does not
    // count as a return and does not close the overlay at once.
    var hasShownDestination by remember { mutableStateOf(false) }
    LaunchedEffect(route) {
        // Wait one frame so the NavHost graph is set before navigating.
        withFrameNanos { }
        // popUpTo overlayRoot drops earlier overlay screens and leaves only the root under the new
        // route. launchSingleTop stops the same route from stacking twice.
        overlayNavController.navigate(route ?: return@LaunchedEffect) {
            popUpTo("overlayRoot")
            launchSingleTop = true
        }
    }
    // Any destination change unlocks back. Reaching overlayRoot after a destination was shown
    // means the last screen was popped, so the overlay closes.
    LaunchedEffect(currentOverlayEntry?.destination?.route) {
        backLocked = false
        val currentRoute = currentOverlayEntry?.destination?.route
        if (currentRoute != null && currentRoute != "overlayRoot") {
            hasShownDestination = true
        } else if (currentRoute == "overlayRoot" && hasShownDestination) {
            onClose()
        }
    }
    // With an entry below the current one, it pops one level. With only the root below, it closes
    // the overlay instead.
    val popOverlay = {
        if (overlayNavController.previousBackStackEntry != null) overlayNavController.popBackStack() else onClose()
    }
    // Back from screens: ignored until the destination changes, so repeated taps pop only once.
    val back: () -> Unit = {
        if (!backLocked) {
            backLocked = true
            // The lock is set synchronously before the pop is launched, so a second call sees it
            // even before the pop runs.
            scope.launch { popOverlay() }
        }
    }
    // System back skips the lock and pops directly.
    BackHandler { popOverlay() }
    // Forward moves slide the new screen in from an eighth of the width on the right and push the
    // old one an eighth left. Pops mirror both directions.
    NavHost(
        navController = overlayNavController,
        startDestination = "overlayRoot",
        modifier = Modifier.fillMaxSize(),
        enterTransition = { fadeIn(tween(200)) + slideInHorizontally(tween(200)) { it / 8 } },
        exitTransition = { fadeOut(tween(200)) + slideOutHorizontally(tween(200)) { -it / 8 } },
        popEnterTransition = { fadeIn(tween(200)) + slideInHorizontally(tween(200)) { -it / 8 } },
        popExitTransition = { fadeOut(tween(200)) + slideOutHorizontally(tween(200)) { it / 8 } },
    ) {
        // Empty start destination. Arriving here again after a real screen is the signal to close
        // the overlay.
        composable("overlayRoot") { }
        composable(Route.Settings.value) { entry ->
            overlayHostLambda16_0_0(model, back, overlayNavController, this, entry)
        }
        composable("downloads") { entry ->
            overlayHostLambda16_0_1(model, back, overlayNavController, this, entry)
        }
        composable("settingsHome") {
            HomeSettingsScreen(model, back)
        }
        composable("settingsAppearance") {
            AppearanceSettingsScreen(model, back)
        }
        composable("settingsLibrary") { entry ->
            overlayHostLambda16_0_4(model, back, overlayNavController, this, entry)
        }
        composable("dataManagement") {
            DataManagementScreen(model, back)
        }
        composable("settingsVideo") {
            GameSettingsScreen(model, back)
        }
        composable("settingsInput") {
            InputSettingsDestination(model, back, overlayNavController)
        }
        composable("settingsAchievements") {
            AchievementsSettingsScreen(model, back)
        }
        composable("settingsGamepadLayouts") {
            GamepadLayoutsDestination(model, back, overlayNavController)
        }
        // Query arguments default to "" and "-1". GamepadLayoutEditorDestination turns a blank
        // device into null and a negative index into null.
        composable(
            "gamepadLayoutEditor/{layoutId}?gameId={gameId}&device={device}&deviceIndex={deviceIndex}",
            arguments = listOf(
                navArgument("gameId") { defaultValue = "" },
                navArgument("device") { defaultValue = "" },
                navArgument("deviceIndex") { defaultValue = "-1" },
            ),
        ) { entry ->
            GamepadLayoutEditorDestination(model, back, scope, snackbarHostState, layoutSavedMessage, overlayNavController, entry)
        }
        composable("settingsLayouts") { entry ->
            overlayHostLambda16_0_14(model, back, overlayNavController, this, entry)
        }
        composable(
            "layoutEditor/{layoutId}?gameId={gameId}",
            arguments = listOf(navArgument("gameId") { defaultValue = "" }),
        ) { entry ->
            OnScreenLayoutEditorDestination(model, back, scope, snackbarHostState, layoutSavedMessage, overlayNavController, entry)
        }
        composable("settingsRuntime") { entry ->
            overlayHostLambda16_0_17(model, back, overlayNavController, this, entry)
        }
        composable("runtimePlayer/{route}") { entry ->
            overlayHostLambda16_0_18(model, back, overlayNavController, this, entry)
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
        composable("about") { entry ->
            overlayHostLambda16_0_23(model, back, overlayNavController, this, entry)
        }
        composable("developerOptions") {
            DeveloperOptionsScreen(model, back)
        }
        composable("licenses") {
            LicensesScreen(back)
        }
        // gameDetailsDestination builds the content lambda. playlistId is nullable with a null
        // default, as in customDetails.
        composable(
            "details/{gameId}?playlistId={playlistId}",
            arguments = listOf(navArgument("playlistId") {
                nullable = true
                defaultValue = null
            }),
            content = gameDetailsDestination(container, back, snackbarHostState, overlayNavController),
        )
        composable("edit/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            // Edits catalog metadata through a GameDetailsViewModel scoped to this entry, with
            // MainViewModel passed alongside.
            GameEditScreen(
                viewModel<GameDetailsViewModel>(factory = GameDetailsViewModelFactory(gameId, container)),
                model,
                back,
            )
        }
        // Per-game settings and their sub-screens share the same route builders, so every route
        // here takes the raw game id as a path segment.
        composable("gameSettings/{gameId}", content = gameOverrideSettingsDestination(container, back, overlayNavController))
        composable("gameRuntimePlayer/{gameId}/{route}", content = gamePlayerRuntimeSettingsDestination(container, back, overlayNavController))
        composable("gameGamepadLayouts/{gameId}", content = gameGamepadLayoutsDestination(container, back, overlayNavController))
        // gameGamepadLayoutEditor/{gameId}/{layoutId}, gameLayouts/{gameId}, gameLayoutEditor/{gameId}/{layoutId}
        // and customDetails/{gameId}?playlistId={playlistId}.
        overlayHostOverlay(container, back, overlayNavController, scope, snackbarHostState, layoutSavedMessage)
        // application is an optional query value; when it is absent the view model gets null as
        // selectedAdditionalAppId. onClose here closes the whole overlay rather than popping one
        // screen.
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
            GamePlayerScreen(
                viewModel<GamePlayerViewModel>(
                    factory = GamePlayerViewModelFactory(gameId, container, selectedAdditionalAppId = application),
                ),
                back,
                onClose,
                stopDsPlaybackPreserveResume,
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
        // Custom games run in the same player, with the custom flag set through the third factory
        // argument.
        composable("customPlayer/{gameId}") { entry ->
            val gameId = entry.arguments?.getString("gameId") ?: ""
            GamePlayerScreen(
                viewModel<GamePlayerViewModel>(factory = GamePlayerViewModelFactory(gameId, container, true)),
                back,
                onClose,
                stopDsPlaybackPreserveResume,
            )
        }
        composable("shelf/{kind}") { entry ->
            overlayHostLambda16_0_41(model, back, overlayNavController, this, entry)
        }
        composable("userPlaylist/{playlistId}") { entry ->
            overlayHostLambda16_0_42(model, back, overlayNavController, this, entry)
        }
        // Playlist editor. A missing playlistId becomes an empty string.
        composable("userPlaylistEdit/{playlistId}") { entry ->
            PlaylistEditScreen(model, entry.arguments?.getString("playlistId") ?: "", back)
        }
        composable("tag/{tag}") { entry ->
            overlayHostLambda16_0_44(model, back, overlayNavController, this, entry)
        }
        // field and value come from the filter/{field}/{value} routes built in the details
        // screens, where the value is Uri.encode'd.
        composable("filter/{field}/{value}") { entry ->
            FilteredGamesDestination(model, back, overlayNavController, entry)
        }
    }
}

/**
 * Startup tip dialog. The first action opens the installers page, or on TV shows a QR dialog with
 * the install link; the second shares the app. Both actions dismiss the tip except the TV QR path.
 */
@Composable
private fun StartupTipDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The leanback feature marks a TV device. The check is remembered per context.
    val isTv = remember(context) {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
    val showPackageQr = remember { mutableStateOf<String?>(null) }
    val shareSwiffText = stringResource(R.string.startup_tip_share_text)
    val initialFocusRequester = remember { FocusRequester() }
    // Initial focus goes to the first action button, so D-pad users start inside the dialog.
    RequestInitialFocus(initialFocusRequester, Unit)

    AppDialog(
        title = stringResource(R.string.startup_tip_title),
        onDismiss = onDismiss,
        icon = {
            Icon(Icons.Default.Info, contentDescription = null)
        },
        content = {
            Column(
                modifier = Modifier.padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                Text(
                    stringResource(R.string.startup_tip_message),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        },
        actions = {
            TextButton(
                onClick = {
                    if (isTv) {
                        // On TV the install link is shown as a QR code to scan with another device.
                        showPackageQr.value = AppContextActions.swiffPlayUrl(context.packageName)
                        // Returns without dismissing, so the QR dialog below opens on top of the
                        // tip. Closing the QR clears the url and leaves the tip open.
                        return@TextButton
                    }
                    AppContextActions.launchApksPage(context)
                    onDismiss()
                },
                modifier = Modifier.focusRequester(initialFocusRequester)
            ) {
                val label = if (isTv) {
                    stringResource(R.string.startup_tip_install_on_google_tv)
                } else {
                    stringResource(R.string.startup_tip_open_os_installers)
                }
                val icon = Icons.Default.OpenInNew
                Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text(label)
            }
            TextButton(
                onClick = {
                    AppContextActions.launchShareApp(context, shareSwiffText)
                    onDismiss()
                }
            ) {
                Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text(stringResource(R.string.startup_tip_share_app))
            }
        }
    )

    // Composed after AppDialog while a url is set, so it draws above the tip.
    showPackageQr.value?.let { url ->
        QrLinkDialog(url) { showPackageQr.value = null }
    }
}

private fun appScaffoldIntValue(state: MutableIntState): Int = state.intValue

private fun appSnackbarIntValue(state: MutableIntState): Int = state.intValue

private fun remotePlayJoinScreenIntValue(state: MutableIntState): Int = state.intValue

/**
 * Public entry layout: on TV the entries stack in a column with the state value as label progress.
 * Otherwise a custom layout pushes them down by the share of their height given by 1 minus that
 * value.
 */
@Composable
fun appNavigationContent(isTvEffective: Boolean, menuFocusRequester: FocusRequester, navController: NavHostController, navIdFocusIndex: State<Float>, schemeRevision: State<Int>, useDefaultButtonScheme: () -> Boolean) {
    val navContent: @Composable (Float) -> Unit = { progress ->
        appNavigationFloatContent(isTvEffective, menuFocusRequester, navController, schemeRevision, useDefaultButtonScheme, progress)
    }
    if (isTvEffective) {
        Column(
            modifier = Modifier
                .safeDrawingPadding()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            navContent(appNavigationFloat(navIdFocusIndex))
        }
        return
    }

    // Keyed on the State object, not its value, so one policy stays in place and reads the current
    // value while measuring.
    val adaptivePolicy = remember(navIdFocusIndex) {
        // Shifts the content down as the navigation value falls below 1.
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Minimum sizes are dropped, so each child wraps its own content.
                val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
                val width = placeables.maxOfOrNull { it.width } ?: 0
                val height = placeables.maxOfOrNull { it.height } ?: 0
                // The layout is sized to the largest child. For example, a height of 80 px with a
                // value of 0.25 gives an offset of 60 px; 1 places at 0 and 0 pushes the entries a
                // full height down.
                val offset = (height * (1f - appNavigationFloat(navIdFocusIndex))).roundToInt()
                return layout(width, height) {
                    placeables.forEach { it.placeRelative(0, offset) }
                }
            }
        }
    }
    Layout(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        content = { navContent(appNavigationFloat(navIdFocusIndex)) },
        measurePolicy = adaptivePolicy
    )
}

/**
 * Compact snackbar body. The message fills the row, and the optional action uses the snackbar
 * action colour. It has none of AppSnackbar's swipe or tap dismissal.
 */
@Composable
fun appSnackbarContent(data: SnackbarData) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(start = 16.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = data.visuals.message,
            modifier = Modifier.weight(1f)
        )
        data.visuals.actionLabel?.let { label ->
            Spacer(Modifier.width(16.dp))
            TextButton(
                onClick = data::performAction,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = SnackbarDefaults.actionColor
                )
            ) {
                Text(label)
            }
        }
    }
}

/**
 * Reads the current entry. Calling it during composition subscribes the caller to back stack
 * changes.
 */
private fun appNavigationEntry(navBackStackEntry: State<NavBackStackEntry?>): NavBackStackEntry? = navBackStackEntry.value

private fun appNavigationFlag(isNavigatedToRemotePlay: MutableState<Boolean>): Boolean = isNavigatedToRemotePlay.value

private fun appNavigationFloat(navIdFocusIndex: State<Float>): Float = navIdFocusIndex.value

private fun appNavigationDp(navRailGlowCorner: State<Dp>): Dp = navRailGlowCorner.value

private fun appScaffoldEntry(backStackEntry: State<NavBackStackEntry?>): NavBackStackEntry? = backStackEntry.value

private fun appScaffoldSettings(settings: State<AppSettings?>): AppSettings? = settings.value

private fun appScaffoldText(currentPackage: MutableState<String>): String = currentPackage.value

private fun appScaffoldFlag14(isGlobalMuteActive: MutableState<Boolean>): Boolean = isGlobalMuteActive.value

private fun appScaffoldFlag17(isCapturingSystemInput: MutableState<Boolean>): Boolean = isCapturingSystemInput.value

private fun appScaffoldFlag20(showMiniPlayer: MutableState<Boolean?>): Boolean? = showMiniPlayer.value

private fun appScaffoldFlag23(openInitialOverlayGames: MutableState<Boolean>): Boolean = openInitialOverlayGames.value

private fun appScaffoldFlag27(shouldLockOrientation: MutableState<Boolean>): Boolean = shouldLockOrientation.value

private fun appScaffoldOffset(bottomOffset: MutableState<Dp>): Dp = bottomOffset.value

private fun appScaffoldMessage(overlayState: MutableState<String?>): String? = overlayState.value

private fun appScaffoldFlag40(isSideMenuFocussed: MutableState<Boolean>): Boolean = isSideMenuFocussed.value

private fun appScaffoldFlag44(isNavIdFloating: MutableState<Boolean>): Boolean = isNavIdFloating.value

private fun appShellDp(saveRailWidth: MutableState<Dp>): Dp = saveRailWidth.value

private fun appSnackbarOffset(bottomSnackOffset: State<Float>): Float = bottomSnackOffset.value

private fun appSnackbarProgress(progress: MutableState<Float>): Float = progress.value

private fun directLaunchAppSettings(settings: State<AppSettings?>): AppSettings? = settings.value

private fun directLaunchScreenFlag1(state: MutableState<Boolean?>): Boolean? = state.value

private fun directLaunchScreenFlag10(state: MutableState<Boolean>): Boolean = state.value

private fun directLaunchScreenApps(applications: MutableState<List<ApplicationOption?>?>): List<ApplicationOption?>? = applications.value

private fun directLaunchScreenText16(text: MutableState<String?>): String? = text.value

private fun directLaunchScreenFlag4(showDirectLaunch: MutableState<Boolean>): Boolean = showDirectLaunch.value

private fun directLaunchScreenText7(text: MutableState<String>): String = text.value

private fun navigationEntryFlag(state: MutableState<Boolean>): Boolean = state.value

private fun navigationEntryColor3(color: State<Color>): Color = color.value

private fun navigationEntryColor4(color: State<Color>): Color = color.value

private fun navigationScrimFlag(visible: MutableState<Boolean>): Boolean = visible.value

private fun navigationScrimAlpha(alpha: State<Float>): Float = alpha.value

private fun overlayHostEntry(backStackEntry: State<NavBackStackEntry?>): NavBackStackEntry? = backStackEntry.value

private fun overlayHostGamepadLayouts(layouts: State<List<GamepadLayoutEntity?>?>): List<GamepadLayoutEntity?>? = layouts.value

private fun overlayHostGames(games: State<List<GameEntity?>?>): List<GameEntity?>? = games.value

private fun overlayHostCustomGames(customGames: State<List<CustomGameEntity?>?>): List<CustomGameEntity?>? = customGames.value

private fun overlayHostSettings(settings: State<AppSettings?>): AppSettings? = settings.value

private fun overlayHostGameSettings(gameSettings: State<List<GameSettingsEntity?>?>): List<GameSettingsEntity?>? = gameSettings.value

private fun overlayHostOnScreenLayouts(layouts: State<List<OnScreenLayoutEntity?>?>): List<OnScreenLayoutEntity?>? = layouts.value

private fun overlayHostSettingsAlt(settings: State<AppSettings?>): AppSettings? = settings.value

private fun overlayHostGameSettingsAlt(gameSettings: State<List<GameSettingsEntity?>?>): List<GameSettingsEntity?>? = gameSettings.value

// Used here with these parameters; appNavigationContent above takes other parameters, and
// onNavigationFocusChanged is not declared:
//   @Composable fun appNavigationContent(windowExpanded: Boolean, expansion: State<Float>, drawerFirstItemFocus: FocusRequester, navController: NavHostController, backStack: State<NavBackStackEntry?>, onClosePanel: () -> Unit)
//   fun onNavigationFocusChanged(onHasFocusChanged: (Boolean) -> Unit, enabled: Boolean, hasFocus: MutableState<Boolean>, focusState: FocusState)

val NavigationItemHeight = 60.dp

/**
 * Left navigation rail. It stays a narrow rail until focus enters it, then
 * animates open to a wider panel, and narrows again while focus is outside it.
 */
@Composable
private fun AppNavigation(
    navController: NavHostController,
    drawerFirstItemFocus: FocusRequester,
    navEnabled: Boolean,
    windowExpanded: Boolean,
    onNavigationFocusChanged: (Boolean) -> Unit,
    onClosePanel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val backStack = navController.currentBackStackEntryAsState()
    val firstFocusable = focusNavigationActive()
    val hasNavigationFocus = remember { mutableStateOf(false) }
    // The panel expands only in the expanded window layout, while focus is in
    // the rail, navigation is enabled and focus navigation is active.
    val isExpanded = windowExpanded && appNavigationFlag(hasNavigationFocus) && navEnabled && firstFocusable
    // Expansion progress from 0 to 1 drives the label layout, corner radius and shadow. It is
    // animated over the same 220 ms as the width.
    val targetProgress = if (isExpanded) 1f else 0f
    val expansion = animateFloatAsState(
        targetValue = targetProgress,
        animationSpec = tween(220),
        label = "navExpand",
    )
    // 200.dp when open and RailWidth when closed. The width and the progress animate together, so
    // the labels turn inline as the panel widens.
    val targetRailWidth = if (isExpanded) 200.dp else RailWidth
    // Narrow rail collapsed; wider panel expanded.
    val animatedRailWidth = animateDpAsState(
        targetValue = targetRailWidth,
        animationSpec = tween(220),
        label = "railWidth",
    )
    // When navigation becomes disabled (overlay or startup tip), the recorded focus is cleared so
    // the rail collapses without waiting for a focus event.
    LaunchedEffect(navEnabled) {
        if (!navEnabled) setNavigationFocused(hasNavigationFocus, false)
    }
    // In the expanded window layout the rail is full height with the animated
    // width; otherwise it spans the full width.
    val layoutModifier =
        if (windowExpanded) {
            Modifier
                .fillMaxHeight()
                .width(appNavigationDp(animatedRailWidth))
        } else {
            Modifier.fillMaxWidth()
        }
    // Rebuilt when the callback or navEnabled changes, so the scaffold hears of focus only while
    // navigation is enabled.
    val onFocusChanged =
        remember(
            onNavigationFocusChanged,
            navEnabled,
        ) { { focusState: FocusState -> onNavigationFocusChanged(onNavigationFocusChanged, navEnabled, hasNavigationFocus, focusState) } }
    Surface(
        modifier =
            modifier
                .then(layoutModifier)
                .onFocusChanged(onFocusChanged)
                .focusProperties {
                    // Entering the rail moves focus to the first drawer item;
                    // while navigation is disabled focus can't enter at all.
                    onEnter = {
                        if (navEnabled) {
                            // Focus is redirected: the first item takes it, then the original
                            // entry is cancelled. Entering the rail from any side therefore lands
                            // on the first item.
                            drawerFirstItemFocus.requestFocus()
                            cancelFocusChange()
                        } else {
                            cancelFocusChange()
                        }
                    }
                }.focusGroup(),
        shape = navigationShape(windowExpanded, appNavigationFloat(expansion)),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp,
        shadowElevation = lerp(0.dp, 16.dp, appNavigationFloat(expansion)),
    ) {
        appNavigationContent(
            windowExpanded = windowExpanded,
            expansion = expansion,
            drawerFirstItemFocus = drawerFirstItemFocus,
            navController = navController,
            backStack = backStack,
            onClosePanel = onClosePanel,
        )
    }
}

/**
 * Rounds only the corners that face the content: the end corners for the side rail and the top
 * corners for the bottom bar. For example, 0.5 gives 12 dp. Outside the expanded window the
 * progress settles at 0, so the bar stays square.
 */
private fun navigationShape(
    windowExpanded: Boolean,
    expansion: Float,
): Shape {
    val radius = lerp(0.dp, 24.dp, expansion)
    return if (windowExpanded) {
        RoundedCornerShape(
            topEnd = radius,
            bottomEnd = radius,
        )
    } else {
        RoundedCornerShape(
            topStart = radius,
            topEnd = radius,
        )
    }
}

/**
 * The navigation entries of [AppNavigation]: a row in the bottom bar, a column in the rail. In the
 * rail the labels follow [expansion], so they turn inline as the panel opens. Picking an entry
 * switches tabs and hands focus back to the content.
 */
@Composable
private fun appNavigationContent(
    windowExpanded: Boolean,
    expansion: State<Float>,
    drawerFirstItemFocus: FocusRequester,
    navController: NavHostController,
    backStack: State<NavBackStackEntry?>,
    onClosePanel: () -> Unit,
) {
    val currentRoute = appNavigationEntry(backStack)?.destination?.route
    // The bottom bar always uses fraction 0, the stacked icon-over-label layout.
    val labelFraction = if (windowExpanded) appNavigationFloat(expansion) else 0f
    NavigationEntries(windowExpanded, labelFraction, drawerFirstItemFocus, currentRoute) { route ->
        navigateMain(navController, currentRoute, route.value)
        // Runs after the tab switch. It clears focus and lets the scaffold hand focus to the new
        // tab's content.
        onClosePanel()
    }
}

/**
 * Records whether focus is inside the navigation. Listeners hear of focus only while navigation
 * is enabled; losing focus is always reported.
 */
private fun onNavigationFocusChanged(
    onHasFocusChanged: (Boolean) -> Unit,
    enabled: Boolean,
    hasFocus: MutableState<Boolean>,
    focusState: FocusState,
) {
    // focusGained carries the enabled flag, not a change of focus. The notify call reports true
    // only when focus is present and navigation is enabled.
    handleSwiffNavigationFocus(
        hasFocus = focusState.hasFocus,
        focusGained = enabled,
        setHasFocus = { setNavigationFocused(hasFocus, it) },
        notifyFocus = onHasFocusChanged,
    )
}

/** The entries for the TV and adaptive layouts of [appNavigationContent]; [progress] shows the labels. */
@Composable
private fun appNavigationFloatContent(
    isTvEffective: Boolean,
    menuFocusRequester: FocusRequester,
    navController: NavHostController,
    schemeRevision: State<Int>,
    useDefaultButtonScheme: () -> Boolean,
    progress: Float,
) {
    val backStack = navController.currentBackStackEntryAsState()
    val currentRoute = appNavigationEntry(backStack)?.destination?.route
    // No panel-close callback here; picking an entry only switches tabs.
    NavigationEntries(isTvEffective, if (isTvEffective) progress else 0f, menuFocusRequester, currentRoute) { route ->
        navigateMain(navController, currentRoute, route.value)
    }
}

/**
 * Lays out one [NavigationEntry] per main route with [AppNavigationMeasurePolicy]: stacked as a
 * column when [column] is true, side by side otherwise. The first entry takes [firstItemFocus].
 */
@Composable
private fun NavigationEntries(
    column: Boolean,
    labelFraction: Float,
    firstItemFocus: FocusRequester,
    currentRoute: String?,
    onSelect: (Route) -> Unit,
) {
    // 1 for a column and 0 for a row. rememberUpdatedState keeps one State object, so the policy
    // remembered against it is created once and reads the latest value.
    val layoutProgress = rememberUpdatedState(if (column) 1f else 0f)
    val measurePolicy = remember(layoutProgress) { AppNavigationMeasurePolicy(layoutProgress) }
    Layout(
        modifier = if (column) {
            Modifier
                .safeDrawingPadding()
                .padding(horizontal = 8.dp, vertical = 12.dp)
        } else {
            Modifier
                .navigationBarsPadding()
                .padding(horizontal = 8.dp, vertical = 8.dp)
        },
        content = {
            mainRoutes.forEachIndexed { index, route ->
                NavigationEntry(
                    route = route,
                    selected = currentRoute == route.value,
                    labelFraction = labelFraction,
                    modifier = if (index == 0) Modifier.focusRequester(firstItemFocus) else Modifier,
                    onClick = { onSelect(route) },
                )
            }
        },
        measurePolicy = measurePolicy,
    )
}

/**
 * Chooses the first screen. A loading screen shows until settings arrive and until the catalog
 * check gives a non-null value. The onboarding screen shows while onboarding is not accepted, a
 * loading screen again until home is ready, then the scaffold.
 */
@Composable
private fun SwiffAppContent(
    model: MainViewModel,
    container: AppContainer,
    initialGameUri: Uri?,
    startupTip: String?,
    initialManualIds: String?,
    onClearGameUri: () -> Unit,
    onClearManualId: () -> Unit,
    onClearStartupTip: () -> Unit,
    settings: AppSettings?,
    nativeBrowserLoaded: Boolean?,
    onboardingStep: Int,
    swiffLoaded: Boolean,
    onSaveWindowWidth: (Dp) -> Unit,
) {
    when {
        settings == null ->
            LoadingScreen(stringResource(R.string.loading_swiff))

        nativeBrowserLoaded == null ->
            LoadingScreen(stringResource(R.string.loading_swiff))

        // The onboarding screen receives the game count as its step value.
        !settings.onboardingAccepted ->
            OobeScreen(model, onboardingStep)

        // Shown again after onboarding while home data is not ready.
        !swiffLoaded ->
            LoadingScreen(stringResource(R.string.loading_swiff))

        else ->
            AppScaffold(
                container = container,
                model = model,
                externalSwf = initialGameUri,
                sharedUrl = startupTip,
                requestedDestination = initialManualIds,
                onExternalSwfHandled = onClearGameUri,
                onOpenCatalog = onClearManualId,
                onRequestedDestinationHandled = onClearStartupTip,
                onSnackbarInset = onSaveWindowWidth,
            )
    }

    // Rendered outside every branch above, so the update dialog also shows
    // during onboarding and while loading.
    AppUpdateDialog(model)
}

private fun overlayGames(games: State<List<GameEntity>>) = games.value

private fun overlayCustomGames(customGames: State<List<CustomGameEntity>>) = customGames.value

private fun overlayOverrideA(gameOverrideSettings: State<GameOverrideSettingsState>) = gameOverrideSettings.value

private fun overlayOverrideB(gameOverrideSettings: State<GameOverrideSettingsState>) = gameOverrideSettings.value

private fun overlayVisible(overlayVisible: MutableState<Boolean>) = overlayVisible.value

private fun overlayShown(carouselDismissed: MutableState<Boolean>) = carouselDismissed.value

private fun remotePlayAppSettings(appSettings: State<AppSettings>) = appSettings.value

private fun remotePlayState(remotePlayState: State<RemotePlayState>) = remotePlayState.value

private fun remotePlayDialogShown(dialogShown: MutableState<Boolean>) = dialogShown.value

private fun remotePlayMatch(pendingMatch: MutableState<LocalGameMatch?>) = pendingMatch.value

private fun remotePlayLoading(requestingServerId: MutableState<Boolean>) = requestingServerId.value

private fun startupTipText(tip: MutableState<String?>) = tip.value

private fun swiffLoaded(nativeBrowserLoaded: State<Boolean?>) = nativeBrowserLoaded.value

private fun swiffSettings(settings: State<AppSettings?>) = settings.value

private fun swiffOobeStep(step: State<Int>) = step.value

private fun swiffReady(swiffLoaded: State<Boolean>) = swiffLoaded.value

private fun setScaffoldIndex(index: MutableIntState, value: Int) {
    index.intValue = value
}

private fun setSnackbarIndex(index: MutableIntState, value: Int) {
    index.intValue = value
}

private fun setRemotePlayIndex(index: MutableIntState, value: Int) {
    index.intValue = value
}

private fun setNavigationFocused(navigationFocused: MutableState<Boolean>, value: Boolean) {
    navigationFocused.value = value
}

private fun setScaffoldText(text: MutableState<String>, value: String) {
    text.value = value
}

private fun setScaffoldFlag15(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setScaffoldFlag18(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setScaffoldFlag21(flag: MutableState<Boolean?>, value: Boolean?) {
    flag.value = value
}

private fun setScaffoldFlag24(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setScaffoldFlag28(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Treats the float as a raw dp amount, so 80f becomes 80.dp.
 */
private fun setScaffoldWidth(width: MutableState<Dp>, value: Float) {
    width.value = value.dp
}

private fun setScaffoldFlag41(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setScaffoldFlag45(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Same raw conversion as setScaffoldWidth, so 24f becomes 24.dp.
 */
private fun setShellWidth(width: MutableState<Dp>, value: Float) {
    width.value = value.dp
}

private fun setSnackbarProgress(progress: MutableState<Float>, value: Float) {
    progress.value = value
}

private fun setDirectLaunchFlag11(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setDirectLaunchOptions(options: MutableState<List<ApplicationOption>>, value: List<ApplicationOption>) {
    options.value = value
}

private fun setDirectLaunchText17(text: MutableState<String>, value: String) {
    text.value = value
}

private fun setDirectLaunchFlag2(flag: MutableState<Boolean?>, value: Boolean?) {
    flag.value = value
}

private fun setDirectLaunchFlag5(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setDirectLaunchText8(text: MutableState<String>, value: String) {
    text.value = value
}

private fun setNavigationEntryFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setNavigationScrimFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

internal fun setOverlayVisible(visible: MutableState<Boolean>, value: Boolean) {
    visible.value = value
}

private fun setOverlayShown(shown: MutableState<Boolean>, value: Boolean) {
    shown.value = value
}

private fun setRemotePlayDialogShown(dialogShown: MutableState<Boolean>, value: Boolean) {
    dialogShown.value = value
}

private fun setRemotePlayMatch(pendingMatch: MutableState<LocalGameMatch?>, value: LocalGameMatch?) {
    pendingMatch.value = value
}

private fun setRemotePlayLoading(requestingServerId: MutableState<Boolean>, value: Boolean) {
    requestingServerId.value = value
}

private fun setStartupTipText(text: MutableState<String?>, value: String?) {
    text.value = value
}

/**
 * Theme shell for a direct launch. The screen's finishing callback reports the launch as handled
 * and then requests exit, while its second callback only reports handling.
 */
@Composable
private fun DirectLaunchApp(
    container: AppContainer,
    request: DirectLaunchRequest,
    onClose: () -> Unit,
    onFinish: () -> Unit,
) {
    // Starts as null, so the first frame uses neutral theme values until settings are read.
    val settings by container.settingsRepository.settings.collectAsState(initial = null)
    AppShell(
        settings?.dynamicColor == true,
        settings?.themeMode ?: "",
        settings?.accentColor ?: "",
        settings?.pureBlack == true,
        settings?.useSystemFont == true,
    ) { _ ->
        DirectLaunchScreen(container, request, { onFinish(); onClose() }, onFinish)
    }
}

/** Same theming shell as `DirectLaunchApp`, around the Remote Play join screen. */
@Composable
private fun RemotePlayJoinApp(
    container: AppContainer,
    joinCode: String,
    onClose: () -> Unit,
) {
    // Read straight from the settings repository, so no MainViewModel is created for a remote
    // join.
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
 * Global gamepad layout editor reached from settings. It reads layouts, games and settings from
 * MainViewModel instead of a per-game view model.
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
    // A missing, non-numeric or negative index becomes null. For example, the route default "-1"
    // gives null and "2" gives 2.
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
    val data = layout?.let { model.decodeGamepadLayout(it) } ?: GamepadLayoutData()
    // An existing layout's own game id is used first, otherwise the gameId argument. A new global
    // layout therefore looks up an empty id.
    val platform = ownerPlatform(layoutOwners(installedGames, customGames), layout?.gameId ?: gameId)
    // The override comes from the settings entry for the gameId argument, not the layout's game.
    // The global setting is next, then false.
    val diagonalInputMapping = gameSettings.firstOrNull { it.gameId == gameId }?.enableDiagonalInputMapping
        ?: settings?.enableDiagonalInputMapping
        ?: false
    // All captured values are keys, so the save callback is rebuilt when any of them changes.
    val onSave = remember(model, layoutId, gameId, device, scope, snackbarHostState, savedMessage, navController) {
        { newName: String, newData: GamepadLayoutData ->
            saveGamepadLayout(
                model, layoutId, gameId, device, scope, navController, snackbarHostState, savedMessage,
                newName, newData,
            )
        }
    }
    GamepadLayoutEditorScreen(name, data, platform, device, deviceIndex, diagonalInputMapping, onBack, onSave)
}

/**
 * Global on-screen layout editor. Lookup and naming match the gamepad destination, but the layout
 * list is onScreenLayouts.
 */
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
    // Orientation and opacity come from global settings only. The per-game editor checks the game
    // override first.
    val allowedOrientations = settings?.allowedOrientations ?: "landscape"
    val opacity = settings?.onScreenLayoutOpacity ?: DefaultOnScreenLayoutOpacity
    val platform = ownerPlatform(layoutOwners(installedGames, customGames), layout?.gameId ?: gameId)
    val diagonalInputMapping = gameSettings.firstOrNull { it.gameId == gameId }?.enableDiagonalInputMapping
        ?: settings?.enableDiagonalInputMapping
        ?: false
    // The saved id is not used here, so a new global on-screen layout is not attached to anything
    // after saving.
    val onSave = remember(model, layoutId, gameId, scope, snackbarHostState, savedMessage, navController) {
        { newName: String, newData: OnScreenLayoutData ->
            saveOnScreenLayout(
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
        showDiagonalInversions = diagonalInputMapping,
        onBack = onBack,
        onSave = onSave,
    )
}

/**
 * Applies the theme and gives the content a snackbar host and a non-suspending launcher. It places
 * the host at the bottom, padded by the inset the content reports.
 */
@Composable
private fun AppShell(
    dynamicColor: Boolean,
    themeMode: String,
    accentColor: String,
    pureBlack: Boolean,
    useSystemFont: Boolean,
    content: @Composable (onBottomInsetChange: (Dp) -> Unit) -> Unit,
) {
    SwiffTheme(dynamicColor, themeMode, accentColor, pureBlack, useSystemFont) {
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        // Launches in scope so callers need no coroutine. showSnackbar suspends until the snackbar
        // is dismissed, so messages queue one after another.
        val snackbarLauncher: (String) -> Unit = remember(scope, snackbarHostState) {
            { message ->
                scope.launch { snackbarHostState.showSnackbar(message) }
            }
        }
        // Starts at 0.dp and changes only through the setter passed to content.
        var bottomInset by remember { mutableStateOf(0.dp) }
        CompositionLocalProvider(
            LocalSnackbarHostState provides snackbarHostState,
            LocalSnackbarLauncher provides snackbarLauncher,
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                content { bottomInset = it }
                // Composed after content, so snackbars draw above it.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = bottomInset),
                ) {
                    AppSnackbar(it)
                }
            }
        }
    }
}

/**
 * Snackbar that can be swiped sideways to dismiss, and tapped to dismiss when it has no action.
 */
@Composable
internal fun AppSnackbar(data: SnackbarData) {
    val message = data.visuals.message
    // Keyed on the message, so a new message resets the offset and the measured width.
    var offsetX by remember(message) { mutableStateOf(0f) }
    var width by remember(message) { mutableIntStateOf(0) }
    // The drawn offset animates toward offsetX with the default spring, so the snap back to 0 is
    // animated.
    val animatedOffset by animateFloatAsState(
        targetValue = offsetX,
        label = "snackbarOffset",
    )
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { width = it.width }
            .graphicsLayer { translationX = animatedOffset }
            .pointerInput(message) {
                detectHorizontalDragGestures(
                    onDragEnd = {
                        // Dismiss once dragged past a quarter of the width, otherwise snap back.
                        if (width > 0 && abs(offsetX) > width * 0.25f) {
                            data.dismiss()
                        } else {
                            offsetX = 0f
                        }
                    },
                    onDragCancel = { offsetX = 0f },
                ) { change, dragAmount ->
                    change.consume()
                    // dragAmount is signed, so a drag to the left builds a negative offset.
                    offsetX += dragAmount
                }
            }
            .let { modifier ->
                // Snackbars without an action are dismissed by tapping them.
                if (data.visuals.actionLabel == null) {
                    modifier.clickable { data.dismiss() }
                } else {
                    modifier
                }
            },
        shape = SnackbarDefaults.shape,
        color = SnackbarDefaults.color,
        contentColor = SnackbarDefaults.contentColor,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = data.visuals.message, modifier = Modifier.weight(1f))
            data.visuals.actionLabel?.let { actionLabel ->
                TextButton(onClick = { data.performAction() }) {
                    Text(actionLabel)
                }
            }
        }
    }
}

/**
 * Clears the pending state and records the destination. With autoLaunch it also saves the
 * selection in the background. Both setters run before the save is launched.
 */
private fun handleDirectLaunchScreenAction(
    scope: CoroutineScope,
    container: AppContainer,
    request: DirectLaunchRequest,
    destination: String,
    autoLaunch: Boolean,
    setPending: (Boolean) -> Unit,
    setDestination: (String) -> Unit,
) {
    setPending(false)
    setDestination(destination)
    if (autoLaunch) {
        scope.launch {
            saveDirectLaunchSelection(
                container = container,
                request = request,
                selected = destination,
            )
        }
    }
}

/**
 * Ids for which isDesktopDebug() is true resolve at once without touching the repository. Other
 * ids give null when findGame finds nothing, and the same resolution when it does.
 */
internal suspend fun directLaunchResolution(
    container: AppContainer,
    gameId: String,
    mainApplicationId: String,
): DirectLaunchResolution? {
    if (gameId.isDesktopDebug()) return DirectLaunchResolution(false)
    val repository = container.gameRepository
    repository.findGame(gameId) ?: return null
    return DirectLaunchResolution(false)
}

/**
 * On gaining focus, it restores the content's saved child and falls back to a plain request. On
 * losing focus, it moves focus to the navigation.
 */
private fun handleSwiffScaffoldFocus(
    restoreContentFocus: FocusRequester,
    focusNavigation: FocusRequester,
    hasFocus: Boolean,
) {
    if (hasFocus) {
        if (!restoreContentFocus.restoreFocusedChild()) {
            restoreContentFocus.requestFocus()
        }
    } else {
        focusNavigation.requestFocus()
    }
}

/**
 * Reports the measured height as the bottom inset unless measuredPage is true. For example, 180 px
 * at density 3 reports 60 dp.
 */
private fun handleSwiffContentAreaResize(
    density: Density,
    measuredPage: Boolean,
    size: IntSize,
    onBottomInsetChange: (Dp) -> Unit,
) {
    if (!measuredPage) {
        onBottomInsetChange(with(density) { size.height.toDp() })
    }
}

/**
 * Close, share and tip buttons for a dialog row. With showLinks, share and tip pass a fixed link
 * to onShowLink and leave the dialog open. Otherwise share opens a chooser for a plain-text send,
 * and tip dismisses and opens the link in a viewer.
 */
@Composable
fun RowScope.startupTipButtons(
    context: Context,
    focusRequester: FocusRequester,
    showLinks: Boolean,
    shareText: String,
    onShowLink: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    DialogButton(
        label = stringResource(R.string.close),
        onClick = onDismiss,
    )
    DialogButton(
        label = stringResource(R.string.share),
        onClick = {
            if (showLinks) {
                onShowLink("https://code.example/swiff-dev/Swiff")
                return@DialogButton
            }
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            runCatching {
                context.startActivity(Intent.createChooser(sendIntent, null))
            }
        },
    )
    DialogButton(
        label = stringResource(R.string.ko_fi),
        onClick = {
            if (showLinks) {
                onShowLink("https://tips.example/swiff_dev")
                return@DialogButton
            }
            onDismiss()
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://tips.example/swiff_dev")))
            }
        },
        modifier = Modifier.focusRequester(focusRequester),
    )
}

/**
 * The recorded state always follows the real focus. The listener hears true only when focusGained
 * is also true, so focus arriving while navigation is disabled is reported as false.
 */
private fun handleSwiffNavigationFocus(
    hasFocus: Boolean,
    focusGained: Boolean,
    setHasFocus: (Boolean) -> Unit,
    notifyFocus: (Boolean) -> Unit,
) {
    setHasFocus(hasFocus)
    notifyFocus(hasFocus && focusGained)
}

/**
 * Order of the navigation entries. Index 0 (Home) takes the first-item focus requester, and Home
 * is also the tab start destination and the popUpTo target of navigateMain.
 */
private val mainRoutes: List<Route> = listOf(
    Route.Home,
    Route.Library,
    Route.Search,
)
/**
 * Delay before the scrim starts to fade in after focus enters the navigation.
 */
private const val ScrimAnimationMillis = 160

/**
 * Dims the content while the navigation holds focus. It fades to 0.65 alpha only after the delay,
 * and hiding resets settled at once so the fade-out starts immediately. No box is composed once
 * alpha reaches 0.
 */
@Composable
private fun NavigationScrim(visible: Boolean) {
    var settled by remember { mutableStateOf(false) }
    // Focus that leaves again within the delay cancels this effect, so the scrim never appears.
    LaunchedEffect(visible) {
        if (visible) {
            delay(ScrimAnimationMillis.toLong())
            settled = true
        } else {
            settled = false
        }
    }
    val alpha = animateFloatAsState(
        targetValue = if (visible && settled) 0.65f else 0f,
        label = "navigationScrim",
    )

    if (alpha.value > 0f) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = alpha.value)))
    }
}

/**
 * Selected routes use activeIcon. A null icon draws nothing and leaves only the label.
 */
@Composable
private fun RouteIcon(
    route: Route,
    selected: Boolean,
) {
    val contentDescription = stringResource(route.titleRes)
    val icon =
        if (selected) {
            route.activeIcon
        } else {
            route.icon
        }

    if (icon != null) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
        )
    }
}

/**
 * Tab host for Home, Library and Search. All four transitions use the same fade-and-slide pair, so
 * going back looks the same as going forward.
 */
@Composable
private fun AppNavHost(
    navController: NavHostController,
    model: MainViewModel,
    modifier: Modifier,
    onOpenOverlay: (String) -> Unit,
    overlayOpen: Boolean,
    externalSwfLabel: String?,
    onOpenCatalog: () -> Unit,
    onRequestNavigationFocus: () -> Unit,
    showStartupTip: Boolean,
    pendingStartupTip: Boolean,
    onStartupTipShown: () -> Unit,
) {
    NavHost(
        navController = navController,
        startDestination = Route.Home.value,
        modifier = modifier,
        enterTransition = { mainEnterTransition() },
        exitTransition = { mainExitTransition() },
        popEnterTransition = { mainEnterTransition() },
        popExitTransition = { mainExitTransition() },
    ) {
        composable(route = Route.Home.value) {
            var homeFocused by remember { mutableStateOf(false) }
            val inputModeManager = LocalInputModeManager.current
            // homeFocused tracks whether anything in Home holds focus, which gates the back
            // handler below.
            Box(Modifier.onFocusChanged { homeFocused = it.hasFocus }) {
            HomeScreen(
                model = model,
                onSettingsClick = { onOpenOverlay(Route.Settings.value) },
                onDownloadClick = { onOpenOverlay("downloads") },
                onGameClick = { sessionKey -> onOpenOverlay("details/$sessionKey") },
                onGameLongClick = { sessionKey ->
                    onOpenOverlay("customDetails/$sessionKey")
                },
                onCategoryClick = { shelfId -> onOpenOverlay("shelf/$shelfId") },
                onGenreClick = { tag -> onOpenOverlay("tag/${Uri.encode(tag)}") },
                suppressInitialFocus = overlayOpen,
                startupFocusGate = showStartupTip,
                startupReadyEnabled = pendingStartupTip,
                onStartupReady = onStartupTipShown,
            )
            }
            // On Home, back with non-touch input opens the drawer while Home holds focus. Once the
            // drawer has focus this handler is disabled and back goes to other handlers; touch
            // input can't focus the drawer, so there back leaves the app.
            BackHandler(
                enabled = !overlayOpen && homeFocused && inputModeManager.inputMode != InputMode.Touch,
                onBack = onRequestNavigationFocus,
            )
        }
        // Library also receives the shared URL and onOpenCatalog, which it calls once the URL is
        // handled.
        composable(route = Route.Library.value) { entry ->
            appNavHostLambda4_0_1(
                model, onOpenOverlay, overlayOpen, externalSwfLabel, onOpenCatalog, onRequestNavigationFocus, this, entry,
            )
        }
        composable(route = Route.Search.value) { entry ->
            appNavHostLambda4_0_2(model, onOpenOverlay, overlayOpen, onRequestNavigationFocus, this, entry)
        }
    }
}

/**
 * Same string as OverlayHost's start destination, which is written there as a literal.
 */
private const val OVERLAY_ROOT = "overlayRoot"

const val OverlayExitMillis = 240L

// Resolves a direct game launch, then shows the loading screen, the application picker or the game player.
@Composable
private fun DirectLaunchScreen(
    container: AppContainer,
    request: DirectLaunchRequest,
    onFinish: () -> Unit,
    onSettings: () -> Unit,
) {
    val context = LocalContext.current
    val resources = LocalResources.current
    val snackbarHostState = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    val defaultApplicationName = stringResource(R.string.main_application)
    // Every state is keyed on request, so a new request starts over. isContentLaunch stays null
    // until resolution.
    val isContentLaunch = remember(request) { mutableStateOf<Boolean?>(null) }
    val resolved = remember(request) { mutableStateOf(false) }
    val selectedApplicationId = remember(request) { mutableStateOf<String?>(null) }
    val showApplicationDialog = remember(request) { mutableStateOf(false) }
    val applicationOptions = remember(request) { mutableStateOf<List<ApplicationOption>>(emptyList()) }
    // "main" is the option id used when the resolution selects no additional application.
    val selectedApplicationOption = remember(request) { mutableStateOf("main") }

    LaunchedEffect(request) {
        // Resolution runs on the IO dispatcher. On null, any snackbar is awaited until it is
        // dismissed, and only then does onFinish run.
        val resolution = withContext(Dispatchers.IO) {
            resolveDirectLaunch(request, container, defaultApplicationName)
        }
        if (resolution != null) {
            isContentLaunch.value = resolution.isCustom
            selectedApplicationId.value = resolution.selectedApplicationId
            applicationOptions.value = resolution.applicationOptions
            selectedApplicationOption.value = resolution.selectedApplicationId ?: "main"
            // askApplication decides whether the picker shows before the player.
            showApplicationDialog.value = resolution.askApplication
            resolved.value = true
        } else {
            if (snackbarHostState != null) {
                val message = resources.getString(R.string.game_not_available, Kaomojis.sad())
                snackbarHostState.showSnackbar(message)
            }
            onFinish()
        }
    }

    if (!resolved.value) {
        LoadingScreen(
            message = stringResource(
                R.string.loading_game,
                stringResource(R.string.player),
            ),
        )
    } else if (showApplicationDialog.value) {
        // The loading screen stays behind the picker while it is open.
        LoadingScreen(
            message = stringResource(
                R.string.loading_game,
                stringResource(R.string.player),
            ),
        )
        ApplicationSelectionDialog(
            options = applicationOptions.value,
            selectedId = selectedApplicationOption.value,
            false,
            onDismiss = onFinish,
            onPlay = { optionId, applyToParentGroup ->
                scope.launch {
                    withContext(Dispatchers.IO) {
                        container.saveApplicationChoice(request.gameId, optionId, applyToParentGroup)
                    }
                    selectedApplicationId.value = optionId
                    showApplicationDialog.value = false
                }
            },
        )
    } else {
        // Created once the picker is gone. custom is true only when the resolution said the game
        // is custom.
        val viewModel = viewModel<GamePlayerViewModel>(
            factory = GamePlayerViewModelFactory(
                gameId = request.gameId,
                container = container,
                custom = isContentLaunch.value == true,
                selectedAdditionalAppId = selectedApplicationId.value,
            ),
        )
        GamePlayerScreen(
            viewModel = viewModel,
            onBack = onFinish,
            onClose = onFinish,
        )
    }
}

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
            // For example, id 42 with application "a b" gives player/42?application=a%20b, and a
            // null application gives player/42.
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
 * Per-game settings. The first two actions open the game's on-screen and gamepad layout lists, and
 * routeAction opens per-game runtime player settings for a player route.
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
        { openGameLayouts(controller, gameId) }
    }
    val secondAction = remember(controller, gameId) {
        { openGameGamepadLayouts(controller, gameId) }
    }
    val onDualScreen = remember(controller) {
        { controller.navigate("dualScreen") }
    }
    val routeAction = remember(controller, gameId) {
        { value: String -> openGameRuntimePlayer(controller, gameId, value) }
    }
    GameOverrideSettingsScreen(viewModel, onBack, firstAction, secondAction, onDualScreen, routeAction)
}

/**
 * route is the player segment from the path; when missing it becomes an empty string.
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
        { value: String -> openGameRuntimePlayer(controller, gameId, value) }
    }
    GamePlayerRuntimeSettingsScreen(viewModel, route, onBack, routeAction)
}

/**
 * The game's gamepad layout list. Editing opens gameGamepadLayoutEditor with the layout id, and
 * the new action uses the id "new".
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
        { value: String -> openGameGamepadLayoutEditor(controller, gameId, value) }
    }
    val secondAction = remember(controller, gameId) {
        { newGameGamepadLayout(controller, gameId) }
    }
    GameGamepadLayoutsScreen(viewModel, onBack, layoutAction, secondAction)
}

// Joins a remote play session with the stored device and Discord names, then shows a loading
// state, a confirmation dialog, or the game player.
@Composable
private fun RemotePlayJoinScreen(
    container: AppContainer,
    code: String,
    onBack: () -> Unit,
) {
    val session = container.remotePlaySession
    // The activity is handed to the disposer when the screen leaves composition.
    val activity = LocalContext.current.findActivity()
    val rp by session.state.collectAsState()
    val match = remember(code) { mutableStateOf<LocalGameMatch?>(null) }

    // Set once the local game match for the current hello has been resolved.
    val resolving = remember(code) { mutableStateOf(false) }

    // Bumped to retry after a recoverable failure (full / connection); the join effect and the
    // player below are keyed on it.
    val attempt = remember(code) { mutableIntStateOf(0) }

    // Connect to the host as soon as we appear.
    val joined = remember(code) { mutableStateOf(false) }
    // Read here so that bumping attempt recomposes and restarts the join effect and the player
    // key.
    val key = attempt.intValue
    // Keyed on code and attempt, so Retry rejoins with the same code.
    LaunchedEffect(code, key) {
        // Identify this device and the signed-in Discord user so the host sees who's joining.
        // The device name is resolved fresh at join time and falls back to the model when blank.
        val settings = container.settingsRepository.settings.first()
        val deviceName = settings.remotePlayDisplayName.ifBlank { Build.MODEL }
        val discord = container.discordAccount.profile.value
        // Falls back to the username when the display name is blank, the same rule passed to join
        // below.
        val discordName = discord.displayName.ifBlank { discord.username }
        Log.i("RemotePlay", "Joining as device=$deviceName discord=${discordName.ifBlank { "none" }} " +
            "signedIn=${discord.signedIn}")
        session.join(
            code = code,
            deviceName = deviceName,
            discordDisplayName = discord.displayName.ifBlank { discord.username },
            discordAvatarUrl = discord.avatarUrl,
        )
        // Becomes true only after join returns. The end notice below requires it, so an ended
        // phase before joining completes does not show the notice.
        joined.value = true
    }

    // Resolve the local game match once the host has answered. hello also gates the spinner below.
    val hello = rp.hello
    // Keyed on hello. resolving resets to false for each new hello, including null, so the spinner
    // shows until the match for the current hello is ready.
    LaunchedEffect(hello) {
        resolving.value = false
        // With no hello the effect stops here and resolving stays false.
        val h = rp.hello ?: return@LaunchedEffect
        // Resolved on IO. A null match later gives the player an empty game id and a non-custom
        // flag.
        val m = withContext(Dispatchers.IO) { resolveJoinMatch(container, h) }
        match.value = m
        resolving.value = true
    }

    // Stop the connection and leave when the viewer backs out, in every phase.
    BackHandler { session.stop(); onBack() }

    // Clean up the session and the activity when the screen leaves composition.
    DisposableEffect(Unit) {
        RemotePlaySessionDisposer(activity, session)
    }

    // The session ended after joining → show a notice rather than leaving the spinner up forever.
    if (joined.value && rp.phase == SessionPhase.ENDED) {
        // A temporary condition can clear, so let the viewer try again; anything else only gets
        // "OK". An ending without a code counts as the host leaving.
        val retryable = rp.error == "full" || rp.error == "connection"
        val title = stringResource(R.string.remote_play_title)
        // Unknown codes fall back to the connection-failed text, the same as "connection".
        val message = stringResource(when (rp.error) {
            "no_host" -> R.string.remote_play_code_unknown
            "full" -> R.string.remote_play_code_full
            "denied" -> R.string.remote_play_notice_approval_denied
            "version" -> R.string.remote_play_notice_version_mismatch
            "connection" -> R.string.remote_play_connection_failed
            "media" -> R.string.remote_play_error_media
            "host_left", "" -> R.string.remote_play_notice_host_left
            else -> R.string.remote_play_connection_failed
        })
        // Confirm always leaves. For retryable errors the confirm button reads Cancel and the
        // cancel button reads Retry, which bumps attempt. For other errors the cancel text is
        // empty.
        ConfirmationDialog(
            title = title,
            message = message,
            onConfirm = onBack,
            confirmText = stringResource(if (retryable) R.string.cancel else R.string.ok),
            cancelText = if (retryable) stringResource(R.string.retry) else "",
            onCancel = { attempt.intValue = attempt.intValue + 1 },
            icon = { Icon(Icons.Filled.Warning, contentDescription = null) },
        )
        return
    }

    // Wait for the host to approve the viewer and for the match to resolve; the loading label
    // follows the connection phase.
    if (hello == null || !resolving.value) {
        // The label follows the phase: waiting for approval, reconnecting, or connecting in every
        // other phase.
        val loading = when (rp.phase) {
            SessionPhase.WAITING -> stringResource(R.string.remote_play_waiting_approval)
            SessionPhase.RECONNECTING -> stringResource(R.string.remote_play_reconnecting)
            else -> stringResource(R.string.remote_play_connecting)
        }
        LoadingScreen(loading)
        return
    }

    // Play the hosted game. Keyed on attempt so a connection retry starts a fresh player state.
    val state: GamePlayerViewModel = viewModel(
        key = "remote:$code:${attempt.intValue}",
        factory = GamePlayerViewModelFactory(
            match.value?.gameId ?: "",
            container,
            match.value?.custom == true,
            remoteHello = hello,
        ),
    )
    // Back and close both leave through onBack.
    GamePlayerScreen(state, onBack, onBack)
}

/**
 * Draws a backdrop at 65% black and, while overlayState holds a route, an OverlayHost for it.
 * onBack is the close callback, and the fifth positional argument is a lambda that finishes the
 * activity when there is one.
 */
@Composable
private fun AppScaffoldOverlay(
    overlayState: MutableState<String?>,
    deps: AppContainer,
    model: MainViewModel,
    onBack: () -> Unit,
    activity: Activity?,
    animatedVisibilityScope: AnimatedVisibilityScope,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Dimmed backdrop behind the overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.65f)),
        )

        val overlayType = appScaffoldMessage(overlayState)
        if (overlayType != null) {
            val onDismiss = remember(activity) {
                {
                    activity?.finish()
                    // The explicit Unit makes the lambda's type () -> Unit.
                    Unit
                }
            }
            OverlayHost(
                overlayType,
                deps,
                model,
                onBack,
                onDismiss,
            )
        }
    }
}

/**
 * Full-size shell. Preview key events go through an AppShellKeyHandler built for the given view,
 * navContent is drawn on the background surface, and the snackbar host sits at the bottom above
 * the navigation bar plus chromeScale.
 */
@Composable
private fun AppShellContent(
    shellFocusProbe: View,
    snackbar: SnackbarHostState,
    navContent: @Composable AnimatedVisibilityScope.() -> Unit,
    chromeScale: MutableState<Dp>,
) {
    // Remembered per view, so the key handler is rebuilt only if the view changes.
    val shellKeyListener = remember(shellFocusProbe) {
        AppShellKeyHandler(shellFocusProbe)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(shellKeyListener),
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            AppShellSurfaceContent(navContent, chromeScale)
        }
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = appShellDp(chromeScale))
                .padding(16.dp),
            snackbar = { AppSnackbar(it) },
        )
    }
}

/** Shows the shell's content, fading it in when the shell first appears. */
@Composable
private fun AppShellSurfaceContent(
    navContent: @Composable AnimatedVisibilityScope.() -> Unit,
    chromeScale: MutableState<Dp>,
) {
    // Starts false with target true, so the enter fade runs on first composition. Nothing here
    // sets the target back, so the exit spec is not used by this function.
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
    AnimatedVisibility(
        visibleState = visibleState,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(animationSpec = tween(180)),
        exit = fadeOut(animationSpec = tween(150)),
    ) {
        navContent()
    }
}

/** Shows [message] in [snackbarHostState] on [scope], so the caller does not wait for it. */
private fun appShellOnMessage(scope: CoroutineScope, snackbarHostState: SnackbarHostState, message: String) {
    scope.launch { showAppShellSnackbar(snackbarHostState, message) }
}

/**
 * The shell around [snackbarContent], which receives the bottom inset that the snackbars sit
 * above as padding.
 */
@Composable
private fun appShellSnackbarContent(
    view: View,
    snackbarHostState: SnackbarHostState,
    snackbarContent: @Composable (PaddingValues) -> Unit,
    scaleState: MutableState<Dp>,
) {
    // Padding is read from scaleState during composition, so changing it recomposes the content
    // with the new bottom padding.
    AppShellContent(
        view,
        snackbarHostState,
        { snackbarContent(PaddingValues(bottom = appShellDp(scaleState))) },
        scaleState,
    )
}

/**
 * One navigation item. It tracks its own focus, paints a container that appears only as the labels
 * go inline, and passes the pill and content colours to NavigationBarEntry.
 */
@Composable
private fun NavigationEntry(
    route: Route,
    selected: Boolean,
    labelFraction: Float,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    var hasFocus: Boolean = false
    // Focus styling needs both this item's focus and focusNavigationActive(). Otherwise hasFocus
    // stays false.
    if (navigationEntryFlag(focused)) {
       hasFocus = focusNavigationActive()
    }

    // Priority is focus, then selection, then transparent, animated over 180 ms.
    val pillColor = animateColorAsState(
        targetValue = when {
            hasFocus -> MaterialTheme.colorScheme.primary
            selected -> MaterialTheme.colorScheme.secondaryContainer
            else -> Color.Transparent
        },
        animationSpec = tween(180),
        label = "navPill",
    )
    val containerColor = animateColorAsState(
        targetValue = if (hasFocus) MaterialTheme.colorScheme.primary else Color.Transparent,
        animationSpec = tween(180),
        label = "navContainer",
    )
    // The selected colour applies only while labels are mostly stacked (fraction below 0.5).
    // Inline selected entries use onSurfaceVariant unless focused.
    val contentColor: Color = when {
        hasFocus -> MaterialTheme.colorScheme.onPrimary
        selected && labelFraction < 0.5f -> MaterialTheme.colorScheme.onSecondaryContainer
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                navigationEntryColor3(containerColor).copy(
                    alpha = navigationEntryColor4(containerColor).alpha * labelFraction,
                ),
            )
            .onFocusChanged { setNavigationEntryFlag(focused, it.isFocused) }
            .clickable(onClick = onClick),
        contentAlignment = if (labelFraction > 0.5f) Alignment.CenterStart else Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            NavigationBarEntry(labelFraction, route, contentColor, pillColor, selected)
        }
    }
}

// This part of the SwiffApp file holds the composable bodies that the navigation hosts
// wire to their screens.

@Composable
private fun appNavHostLambda4_0_1(
    model: MainViewModel,
    navigate: (String) -> Unit,
    overlayOpen: Boolean,
    label: String?,
    onLeave: () -> Unit,
    onBack: () -> Unit,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    var libraryFocused by remember { mutableStateOf(false) }
    val inputModeManager = LocalInputModeManager.current
    // libraryFocused tracks whether anything in Library holds focus, which gates the back handler
    // below.
    Box(Modifier.onFocusChanged { libraryFocused = it.hasFocus }) {
    LibraryScreen(
        model = model,
        onOpenSettings = { navigate(Route.Settings.value) },
        onOpenDownloads = { navigate("downloads") },
        onOpenGame = { id -> navigate("details/$id") },
        onOpenCustomGame = { id -> navigate("customDetails/$id") },
        onOpenPlaylist = { id -> navigate("userPlaylist/$id") },
        sharedUrl = label,
        onSharedUrlHandled = onLeave,
    )
    }
    // Back is only handled here for non-touch input while the library holds focus and no overlay
    // is shown; once the drawer has focus, back goes to the other handlers.
    BackHandler(
        enabled = !overlayOpen && libraryFocused && inputModeManager.inputMode != InputMode.Touch,
        onBack = onBack,
    )
}

@Composable
private fun appNavHostLambda4_0_2(
    model: MainViewModel,
    navigate: (String) -> Unit,
    overlayOpen: Boolean,
    onLeave: () -> Unit,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Search tab body. Details and custom details open as overlays, as in Home; here onLeave is
    // the navigation focus request.
    SearchScreen(
        model = model,
        onNavigateToSettings = { navigate(Route.Settings.value) },
        onNavigateToQueue = { navigate("downloads") },
        onPlay = { id -> navigate("details/$id") },
        onTileLongClick = { id -> navigate("customDetails/$id") },
        // Back from the top of the tab hands focus to the navigation, unless an overlay is open.
        onBackFromTopLevel = { if (!overlayOpen) onLeave() },
    )
}

/**
 * Settings root. onNavigate passes routes straight to the overlay controller, so they must name
 * destinations declared in OverlayHost.
 */
@Composable
private fun overlayHostLambda16_0_0(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    SettingsScreen(
        model = model,
        onBack = onBack,
        onNavigate = { route -> controller.navigate(route) },
        onAbout = { controller.navigate("about") },
        onDeveloperOptions = { controller.navigate("developerOptions") },
    )
}

/**
 * Downloads list. Picking a game opens its details above it in the overlay.
 */
@Composable
private fun overlayHostLambda16_0_1(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    DownloadsScreen(
        model = model,
        onBack = onBack,
        onGame = { id -> controller.navigate("details/$id") },
    )
}

/**
 * On-screen layout list. Editing uses layoutEditor/<id> with the empty gameId default, and the new
 * action uses the id "new" with the game id encoded as a query.
 */
@Composable
private fun overlayHostLambda16_0_14(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    OnScreenLayoutsScreen(
        model = model,
        onBack = onBack,
        onEdit = { id -> controller.navigate("layoutEditor/$id") },
        onNew = { gameId -> controller.navigate("layoutEditor/new?gameId=${Uri.encode(gameId)}") },
    )
}

/**
 * Runtime settings root. Player profiles open runtimePlayer with the profile id as its route
 * segment.
 */
@Composable
private fun overlayHostLambda16_0_17(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    RuntimeSettingsScreen(
        model = model,
        onBack = onBack,
        onEditDrives = { controller.navigate("customDrives") },
        onEditDualScreen = { controller.navigate("dualScreen") },
        onEditPlayer = { profileId -> controller.navigate("runtimePlayer/$profileId") },
    )
}

/**
 * Picking a profile pushes another runtimePlayer entry on top instead of replacing this one.
 */
@Composable
private fun overlayHostLambda16_0_18(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val route = entry.arguments?.getString("route").orEmpty()
    PlayerRuntimeSettingsScreen(
        model = model,
        route = route,
        onBack = onBack,
        onSelectProfile = { id -> controller.navigate("runtimePlayer/$id") },
    )
}

/**
 * About screen, with licenses pushed on top.
 */
@Composable
private fun overlayHostLambda16_0_23(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    AboutScreen(model = model, onBack = onBack, onLicenses = { controller.navigate("licenses") })
}

/**
 * Library settings, with data management pushed on top.
 */
@Composable
private fun overlayHostLambda16_0_4(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    LibrarySettingsScreen(
        model = model,
        onBack = onBack,
        onOpenDataManagement = { controller.navigate("dataManagement") },
    )
}

/**
 * The kind path segment becomes the shelf id, and an empty string when it is missing.
 */
@Composable
private fun overlayHostLambda16_0_41(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val kindKey = entry.arguments?.getString("kind").orEmpty()
    ShelfScreen(
        model = model,
        shelfId = kindKey,
        onBack = onBack,
        onGameClick = { id -> controller.navigate("details/$id") },
    )
}

/**
 * User playlist. Games open with this playlist's id carried in the route, and the edit action
 * opens userPlaylistEdit.
 */
@Composable
private fun overlayHostLambda16_0_42(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val id = entry.arguments?.getString("playlistId").orEmpty()
    val scope = rememberCoroutineScope()
    UserPlaylistScreen(
        model = model,
        playlistId = id,
        onBack = onBack,
        onGameSelected = { gameId ->
            // Custom games have their own details screen.
            if (gameId.startsWith(CustomGameRepository.CustomIdPrefix)) openPlaylistCustomDetails(controller, entry, gameId)
            else openPlaylistDetails(controller, entry, gameId)
        },
        onLikeToggle = { gameId ->
            // Flips the game's current like.
            scope.launch {
                val likes = model.container.likeRepository
                // Reads the first emitted like value and writes its negation.
                likes.setLiked(gameId, !likes.observeLiked(gameId).first())
            }
        },
        onEdit = { pid ->
            controller.navigate("userPlaylistEdit/$pid")
        },
    )
}

/**
 * Games with one tag. The tag segment was Uri.encode'd when the route was built.
 */
@Composable
private fun overlayHostLambda16_0_44(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val tag = entry.arguments?.getString("tag").orEmpty()
    TagGamesScreen(
        model = model,
        tag = tag,
        onBack = onBack,
        onGameClick = { id -> controller.navigate("details/$id") },
    )
}

/** Lists the games that share one catalog field value (series, developer, publisher, play mode). */
@Composable
private fun FilteredGamesDestination(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    val field = entry.arguments?.getString("field") ?: ""
    val value = entry.arguments?.getString("value") ?: ""
    // Unknown fields get no label, so the title is just the value. For example, developer and X
    // give "Developer: X" in English.
    val fieldLabel =
        when (field) {
            "series" -> stringResource(R.string.series)
            "developer" -> stringResource(R.string.developer)
            "publisher" -> stringResource(R.string.publisher)
            "playMode" -> stringResource(R.string.play_mode)
            else -> ""
        }
    // Joins field and value, for example series:X, as the screen's key for this filter.
    val filterKey = "$field:$value"
    val title = if (fieldLabel.isBlank()) value else "$fieldLabel: $value"
    val onOpenGame: (String) -> Unit =
        remember(controller) { { gameId: String -> controller.navigate("details/$gameId") } }
    // Remembered per field, model and value. It is a suspend lambda, so the screen calls it from a
    // coroutine.
    val loadGames = remember(field, model, value) { suspend { gamesForFilter(field, model, value) } }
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
    // A null device becomes an empty string, which the editor reads as unbound. For example, id 7,
    // device null and index -1 give gamepadLayoutEditor/7?device=&deviceIndex=-1.
    val onEditLayout: (String, String?, Int) -> Unit =
        remember(controller) {
            { layoutId: String, device: String?, deviceIndex: Int ->
                controller.navigate(
                    "gamepadLayoutEditor/$layoutId?device=${Uri.encode(device ?: "")}&deviceIndex=$deviceIndex",
                )
            }
        }
    // New layouts use the id "new" and carry the game id as an encoded query value.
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
    if (!navigatingBack.value) {
        navigatingBack.value = true
        // The guard is released one frame later, so calls within that frame are ignored. onBack
        // runs synchronously after the release is scheduled.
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
    // "new" is sent as a null id so the view model creates a layout. The callback receives the
    // saved id.
    model.saveGamepadLayout(if (layoutId == "new") null else layoutId, name, data, gameId) { savedId ->
        // A new global layout created for a specific device becomes that device's layout
        if (layoutId == "new" && gameId.isBlank() && device != null) {
            model.setGamepadDeviceLayoutId(device, savedId)
        }
        scope.launch { snackbarHostState.showSnackbar(savedMessage) }
        // Pops the editor after launching the snackbar. The snackbar lives in a host outside the
        // overlay stack, so it stays visible.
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
    // Same flow as saveGamepadLayout without device binding; the callback ignores the saved id.
    model.saveOnScreenLayout(if (layoutId == "new") null else layoutId, name, data, gameId) {
        scope.launch { snackbarHostState.showSnackbar(savedMessage) }
        controller.popBackStack()
    }
}

/**
 * These builders insert ids without encoding, so each id must be a single path segment to match
 * its route pattern.
 */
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
    // "new" is sent as a null id so the view model creates a layout. The callback receives the
    // saved id.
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

/**
 * Carries the current entry's playlistId along. With none, the route gets an empty playlistId
 * value.
 */
private fun openPlaylistDetails(controller: NavHostController, entry: NavBackStackEntry, gameId: String) {
    val playlistId = entry.arguments?.getString("playlistId")
    controller.navigate("details/$gameId?playlistId=${Uri.encode(playlistId ?: "")}")
}

private fun openPlaylistCustomDetails(controller: NavHostController, entry: NavBackStackEntry, gameId: String) {
    val playlistId = entry.arguments?.getString("playlistId")
    controller.navigate("customDetails/$gameId?playlistId=${Uri.encode(playlistId ?: "")}")
}

/** Switches between the main tabs, keeping each tab's back stack state. */
private fun navigateMain(controller: NavHostController, currentRoute: String?, route: String) {
    // Reselecting the current tab does nothing.
    if (currentRoute == route) {
        return
    }
    // popUpTo Home with saveState keeps only Home below the new tab and saves the state of the
    // popped tabs. restoreState brings a tab's saved stack back, and launchSingleTop avoids a
    // duplicate top entry. For example, Home then Library then Search leaves Home and Search.
    controller.navigate(route) {
        launchSingleTop = true
        restoreState = true
        popUpTo(Route.Home.value) {
            saveState = true
        }
    }
}

/**
 * Forward and back use the same pair, so tabs always enter from an eighth of the width to the
 * right.
 */
private fun mainEnterTransition(): EnterTransition =
    fadeIn(tween(durationMillis = 200)) +
        slideInHorizontally(tween(durationMillis = 200)) { it / 8 }

private fun mainExitTransition(): ExitTransition =
    fadeOut(tween(durationMillis = 200)) +
        slideOutHorizontally(tween(durationMillis = 200)) { -it / 8 }

/**
 * The primary value wins. The result is null when both are null, otherwise platformOf of the
 * chosen string.
 */
private fun editorPlatform(primary: String?, fallback: String?): CatalogPlatform? {
    val source = primary ?: fallback ?: return null
    return platformOf(source)
}
