package io.pelnoria.swiff.ui

import android.net.Uri
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.remoteplay.LocalGameMatch
import io.pelnoria.swiff.data.remoteplay.RemotePlayState
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.components.ApplicationOption
import io.pelnoria.swiff.ui.components.focusNavigationActive
import io.pelnoria.swiff.ui.screens.LoadingScreen
import io.pelnoria.swiff.ui.screens.OobeScreen
import io.pelnoria.swiff.ui.state.GameOverrideSettingsState
import io.pelnoria.swiff.ui.state.MainViewModel

// Members used here and declared in the other parts of SwiffApp.kt:
//   @Composable private fun AppScaffold(container: AppContainer, model: MainViewModel, initialGameUri: Uri?, startupTip: String, initialManualIds: String, onClearGameUri: () -> Unit, onClearManualId: () -> Unit, onClearStartupTip: () -> Unit, onSaveWindowWidth: (Dp) -> Unit)
//   @Composable fun appNavigationContent(windowExpanded: Boolean, expansion: State<Float>, drawerFirstItemFocus: FocusRequester, navController: NavHostController, backStack: State<NavBackStackEntry?>, onClosePanel: () -> Unit)
//   fun navigationFocused(state: MutableState<Boolean>): Boolean
//   fun expansionOf(state: State<Float>): Float
//   fun railWidthOf(state: State<Dp>): Dp
//   fun onNavigationFocusChanged(onHasFocusChanged: (Boolean) -> Unit, enabled: Boolean, hasFocus: MutableState<Boolean>, focusState: FocusState)

val RailWidth = 80.dp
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
    // Kept as State so the navigation content recomposes whenever the current destination changes.
    val backStack = navController.currentBackStackEntryAsState()
    val firstFocusable = focusNavigationActive()
    val hasNavigationFocus = remember { mutableStateOf(false) }
    // The panel expands only in the expanded window layout, while focus is in
    // the rail, navigation is enabled and focus navigation is active.
    val isExpanded = windowExpanded && navigationFocused(hasNavigationFocus) && navEnabled && firstFocusable
    // Progress and rail width both use tween(220) with the same target condition, so the shape,
    // shadow and width animations stay in step.
    val targetProgress = if (isExpanded) 1f else 0f
    val expansion = animateFloatAsState(
        targetValue = targetProgress,
        animationSpec = tween(220),
        label = "navExpand",
    )
    val targetRailWidth = if (isExpanded) 200.dp else RailWidth
    // Narrow rail collapsed; wider panel expanded.
    val animatedRailWidth = animateDpAsState(
        targetValue = targetRailWidth,
        animationSpec = tween(220),
        label = "railWidth",
    )
    // Navigation being disabled clears the remembered focus flag. isExpanded already checks
    // navEnabled, so this matters once navEnabled is true again: the panel stays closed until the
    // focus flag is set anew instead of reopening from a stale true.
    LaunchedEffect(navEnabled) {
        if (!navEnabled) setNavigationFocused(hasNavigationFocus, false)
    }
    // In the expanded window layout the rail is full height with the animated
    // width; otherwise it spans the full width.
    val layoutModifier =
        if (windowExpanded) {
            // The width is read from the animated state, so it changes on every animation frame
            // between 80.dp and 200.dp.
            Modifier
                .fillMaxHeight()
                .width(railWidthOf(animatedRailWidth))
        } else {
            // Without the expanded window layout, width does not animate; only the corners and
            // shadow respond to expansion, and isExpanded is always false there.
            Modifier.fillMaxWidth()
        }
    // Keyed on the callback and navEnabled so the lambda is rebuilt when either changes; otherwise
    // it would keep passing an outdated navEnabled. hasNavigationFocus needs no key because it is
    // remembered once for this composable.
    val onFocusChanged =
        remember(
            onNavigationFocusChanged,
            navEnabled,
        ) { { focusState: FocusState -> onNavigationFocusChanged(onNavigationFocusChanged, navEnabled, hasNavigationFocus, focusState) } }
    // Corner radius and shadow follow the same expansion progress: at 0 both are 0.dp, halfway the
    // radius is 12.dp and the shadow 8.dp, fully open 24.dp and 16.dp.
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
                            // Focus entering the rail is redirected to the first drawer item,
                            // whatever child the default focus search would have picked.
                            drawerFirstItemFocus.requestFocus()
                            // The original entering move is cancelled so it does not compete with
                            // the request just made.
                            cancelFocusChange()
                        } else {
                            // With navigation disabled the move is cancelled outright, so focus
                            // can never land inside the rail.
                            cancelFocusChange()
                        }
                    }
                }.focusGroup(),
        shape = navigationShape(windowExpanded, expansionOf(expansion)),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp,
        shadowElevation = lerp(0.dp, 16.dp, expansionOf(expansion)),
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

private fun navigationShape(
    windowExpanded: Boolean,
    expansion: Float,
): Shape {
    // expansion runs from 0 (collapsed) to 1 (open); e.g. 0.25 gives a 6.dp radius.
    val radius = lerp(0.dp, 24.dp, expansion)
    // In the expanded window layout only the end corners are rounded, the side facing the content,
    // so the rail's start edge stays flush with the screen.
    return if (windowExpanded) {
        RoundedCornerShape(
            topEnd = radius,
            bottomEnd = radius,
        )
    } else {
        // In the full-width layout only the top corners are rounded.
        RoundedCornerShape(
            topStart = radius,
            topEnd = radius,
        )
    }
}

@Composable
fun SwiffApp(
    model: MainViewModel,
    container: AppContainer,
    initialGameUri: Uri?,
    startupTip: String,
    initialManualIds: String,
    onClearGameUri: () -> Unit,
    onClearManualId: () -> Unit,
    onClearStartupTip: () -> Unit,
    settings: AppSettings?,
    nativeBrowserLoaded: Boolean?,
    onboardingStep: Int,
    swiffLoaded: Boolean,
    onSaveWindowWidth: (Dp) -> Unit,
) {
    // Order matters: settings is checked for null first so settings.onboardingAccepted below can
    // read it without a null check. nativeBrowserLoaded only has to be known; false passes just
    // like true. Onboarding is shown before swiffLoaded is considered.
    when {
        settings == null ->
            LoadingScreen(stringResource(R.string.loading_swiff))

        nativeBrowserLoaded == null ->
            LoadingScreen(stringResource(R.string.loading_swiff))

        !settings.onboardingAccepted ->
            OobeScreen(model, onboardingStep)

        !swiffLoaded ->
            LoadingScreen(stringResource(R.string.loading_swiff))

        else ->
            AppScaffold(
                container = container,
                model = model,
                initialGameUri = initialGameUri,
                startupTip = startupTip,
                initialManualIds = initialManualIds,
                onClearGameUri = onClearGameUri,
                onClearManualId = onClearManualId,
                onClearStartupTip = onClearStartupTip,
                onSaveWindowWidth = onSaveWindowWidth,
            )
    }

    // Rendered outside every branch above, so the update dialog also shows
    // during onboarding and while loading.
    AppUpdateDialog(model)
}

/**
 * These readers return the current value of the state. When called during composition the read is
 * recorded, so the caller recomposes when the value changes.
 */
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

/**
 * These setters write straight into the state; any composable that read it recomposes. Writing an
 * equal value does not trigger recomposition under the default structural equality policy.
 */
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
 * The float is taken as a dp count, e.g. 320f becomes 320.dp.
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
 * Same conversion as setScaffoldWidth: the float is taken as dp, e.g. 360f becomes 360.dp.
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
