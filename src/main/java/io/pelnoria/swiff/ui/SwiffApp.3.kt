package io.pelnoria.swiff.ui

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.components.focusNavigationActive
import io.pelnoria.swiff.ui.settings.rememberIsAndroidTv
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Also used as start padding for the content in landscape.
 */
private val RailWidth = 80.dp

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
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val context = LocalContext.current
    val activity = context as? Activity
    val settings by model.settings.collectAsState()
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val density = LocalDensity.current
    var navigationBarHeight by remember { mutableStateOf(0.dp) }
    val scope = rememberCoroutineScope()
    val snackbar = LocalSnackbarHostState.current
    val configuredPlatforms = CatalogPlatform.flashpointPlatforms
    // Sums only the platforms that reported a count. For example, 3, null and 2 give 5. If every
    // platform is null the result is null rather than 0, so no notice is attempted.
    val availableUpdateCount = configuredPlatforms
        .mapNotNull { platform -> model.updateCount(platform).collectAsState().value }
        .takeIf { it.isNotEmpty() }
        ?.sum()
    val updateNotificationText = availableUpdateCount?.let {
        stringResource(R.string.settings_database_update_available_body, it)
    }.orEmpty()
    val goToUpdateSettings = stringResource(R.string.go_to_settings)
    val isAndroidTv = rememberIsAndroidTv()
    var overlayRoute by remember { mutableStateOf<String?>(null) }
    val inputModeManager = LocalInputModeManager.current
    val navigationFocusRequester = remember { FocusRequester() }
    var navigationScrimVisible by remember { mutableStateOf(false) }
    var showingUpdateNotice by remember { mutableStateOf(false) }
    // Three states: null until settings first load, true while the startup tip is still owed,
    // false once it is shown or declined. It is saveable, so a configuration change does not show
    // the tip again.
    var startupTipPending by rememberSaveable { mutableStateOf<Boolean?>(null) }
    var startupTipVisible by rememberSaveable { mutableStateOf(false) }
    val customGameAdded = stringResource(R.string.custom_game_added)
    val openOverlay: (String) -> Unit = { route -> overlayRoute = route }
    var overlayClosing by remember { mutableStateOf(false) }
    val closeOverlay = { overlayClosing = true }

    LaunchedEffect(overlayClosing) {
        if (overlayClosing) {
            overlayRoute = null
            overlayClosing = false
        }
    }

    // The inset applies only when the bottom bar is visible, that is in portrait with no overlay.
    LaunchedEffect(navigationBarHeight, isLandscape, overlayRoute) {
        onSnackbarInset(if (!isLandscape && overlayRoute == null) navigationBarHeight else 0.dp)
    }
    LaunchedEffect(requestedDestination) {
        if (requestedDestination != null) {
            openOverlay(requestedDestination)
            onRequestedDestinationHandled()
        }
    }
    LaunchedEffect(settings?.databaseReady) {
        if (settings?.databaseReady == true) model.checkDatabaseUpdates()
    }

    LaunchedEffect(externalSwf) {
        if (externalSwf != null) {
            // Handled is reported before the import starts, so the same Uri does not trigger a
            // second import.
            navigateMain(navController, navBackStackEntry?.destination?.route, Route.Library.value)
            onExternalSwfHandled()
            // showSnackbar suspends, so the import callback launches it in the composition scope.
            model.importSwf(externalSwf) { added, message, _, _ ->
                scope.launch { snackbar?.showSnackbar(if (added) customGameAdded else message.orEmpty()) }
            }
        }
    }
    LaunchedEffect(sharedUrl) {
        if (sharedUrl != null) {
            navigateMain(navController, navBackStackEntry?.destination?.route, Route.Library.value)
        }
    }
    // Decided only once, the first time settings become non-null. Later settings changes do not
    // re-ask. An absent preference counts as "ask".
    LaunchedEffect(settings != null) {
        if (startupTipPending == null && settings != null) {
            startupTipPending = settings?.askForTipOnStartup != false
        }
    }
    // No update notice on TV, when notifications are off, or when auto-update will handle it.
    LaunchedEffect(availableUpdateCount, settings?.notifyDatabaseUpdates, settings?.autoUpdateDatabases, isAndroidTv) {
        if (isAndroidTv || settings?.notifyDatabaseUpdates != true || settings?.autoUpdateDatabases == true) return@LaunchedEffect
        val updateCount = availableUpdateCount ?: return@LaunchedEffect
        if (updateCount <= 0 || showingUpdateNotice) return@LaunchedEffect
        // Set before the host check and never reset, so the notice appears at most once while this
        // composable stays composed.
        showingUpdateNotice = true
        val host = snackbar ?: return@LaunchedEffect
        // Indefinite keeps the action available, and the effect dismisses it itself after 5 s.
        // join() holds the effect open, so a key change cancels the child job along with the
        // snackbar.
        val job = launch {
            val result = host.showSnackbar(
                message = updateNotificationText,
                actionLabel = goToUpdateSettings,
                duration = SnackbarDuration.Indefinite,
            )
            if (result == SnackbarResult.ActionPerformed) openOverlay(Route.Settings.value)
        }
        delay(5_000)
        if (job.isActive) host.currentSnackbarData?.dismiss()
        job.join()
    }
    val contentFocusRequester = remember { FocusRequester() }
    var contentFocused by remember { mutableStateOf(false) }
    // Saves the focused child first so restoreFocusedChild and focusRestorer can return to it. The
    // scrim is shown only if the navigation actually took focus.
    val onBackRequest = remember {
        {
            contentFocusRequester.saveFocusedChild()
            if (navigationFocusRequester.requestFocus()) navigationScrimVisible = true
        }
    }
    // Intercepts back only for non-touch input with nothing open. With touch input the default
    // back behaviour applies.
    BackHandler(
        enabled = overlayRoute == null && !startupTipVisible &&
            inputModeManager.inputMode != InputMode.Touch,
        onBack = onBackRequest,
    )

    var navigationEnabled by remember { mutableStateOf(true) }
    // The 600 ms re-enable delay is longer than the 150 ms fade-out below, so the rail stays
    // disabled until the overlay has gone.
    LaunchedEffect(overlayRoute) {
        if (overlayRoute != null) {
            navigationEnabled = false
        } else {
            delay(600)
            navigationEnabled = true
        }
    }

    // A counter rather than a flag, so every leave request re-keys the effect, even repeated ones.
    var leaveRequests by remember { mutableIntStateOf(0) }
    val focusManager = LocalFocusManager.current
    val onLeaveOverlay = remember(focusManager) {
        {
            // Drop focus first; the effect below then hands it back to the content.
            focusManager.clearFocus(force = true)
            leaveRequests++
        }
    }
    LaunchedEffect(leaveRequests) {
        // Skips the initial composition, when no leave has been requested.
        if (leaveRequests == 0) return@LaunchedEffect

        // Retry for up to 24 frames until the content accepts focus.
        repeat(24) {
            // Waiting a frame lets the forced clearFocus settle before focus is requested again.
            withFrameNanos {}
            if (contentFocusRequester.requestFocus()) return@LaunchedEffect
        }
    }

    val navigating = focusNavigationActive()
    // Once focus navigation becomes active with nothing covering the content, focus returns to the
    // last saved child if there is one.
    LaunchedEffect(navigating, overlayRoute, startupTipVisible) {
        if (navigating && overlayRoute == null && !startupTipVisible) {
            // Retry for up to 24 frames, stopping as soon as the content holds focus.
            repeat(24) {
                withFrameNanos {}
                if (contentFocused) return@LaunchedEffect
                if (contentFocusRequester.restoreFocusedChild() || contentFocusRequester.requestFocus()) return@LaunchedEffect
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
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
                    // Keeps directional focus out of the content while an overlay or the startup
                    // tip covers it.
                    onEnter = {
                        if (overlayRoute != null || startupTipVisible) cancelFocusChange()
                    }
                }
                .focusRestorer()
                .focusGroup(),
        ) {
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
                        startupTipPending = false
                        startupTipVisible = true
                    }
                },
            )
            NavigationScrim(navigationScrimVisible)
        }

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
        AppNavigation(
            navController = navController,
            sidebarRequester = navigationFocusRequester,
            enabled = navigationEnabled && !startupTipVisible,
            isLandscape = isLandscape,
            onScrimVisibleChange = { navigationScrimVisible = it },
            onLeaveOverlay = onLeaveOverlay,
            modifier = navigationModifier,
        )

        AnimatedVisibility(
            visible = overlayRoute != null,
            enter = fadeIn(animationSpec = tween(180)),
            exit = fadeOut(animationSpec = tween(150)),
        ) {
            OverlayHost(
                route = overlayRoute,
                container = container,
                model = model,
                onClose = closeOverlay,
                onOpenExternalLink = { url -> activity.openExternalUrlOrShowError(container, url) },
            )
        }
        if (startupTipVisible) {
            StartupTipDialog(onDismiss = { startupTipVisible = false })
        }
    }
}
