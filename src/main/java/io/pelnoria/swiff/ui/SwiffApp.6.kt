package io.pelnoria.swiff.ui

import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.components.ApplicationOption
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.QrLinkDialog
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import kotlin.math.roundToInt

@Composable
private fun StartupTipDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Checked once per context; devices with the leanback feature get the QR flow instead of
    // opening an installer page.
    val isTv = remember(context) {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
    // Null means no QR dialog is shown. Setting a URL opens it on top of the tip dialog.
    val showPackageQr = remember { mutableStateOf<String?>(null) }
    // Resolved here because stringResource is composable and cannot be called inside the onClick
    // lambda below.
    val shareSwiffText = stringResource(R.string.startup_tip_share_text)
    val initialFocusRequester = remember { FocusRequester() }
    // The focus requester is attached to the first action button, so that button gets initial
    // focus.
    RequestInitialFocus(initialFocusRequester, Unit)

    AppDialog(
        title = stringResource(R.string.startup_tip_title),
        onDismiss = onDismiss,
        icon = {
            Icon(Icons.Default.Info, contentDescription = null)
        },
        content = {
            Column(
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
                        // Returns without dismissing, so the tip stays open behind the QR dialog.
                        // Only the non-TV path closes it after launching.
                        return@TextButton
                    }
                    AppContextActions.launchApksPage(context)
                    onDismiss()
                },
                modifier = Modifier.focusRequester(initialFocusRequester)
            ) {
                // Only the label changes with isTv. The icon and the click target are the same
                // button in both cases.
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

    // Closing the QR dialog only clears the URL. The tip dialog stays until dismissed on its own.
    showPackageQr.value?.let { url ->
        QrLinkDialog(url) { showPackageQr.value = null }
    }
}

private fun appScaffoldIntValue(state: MutableIntState): Int = state.intValue

private fun appSnackbarIntValue(state: MutableIntState): Int = state.intValue

private fun remotePlayJoinScreenIntValue(state: MutableIntState): Int = state.intValue

@Composable
fun appNavigationContent(isTvEffective: Boolean, menuFocusRequester: FocusRequester, navController: NavHostController, navIdFocusIndex: State<Float>, schemeRevision: State<Int>, useDefaultButtonScheme: () -> Boolean) {
    val navContent: @Composable (Float) -> Unit = { progress ->
        appNavigationFloatContent(isTvEffective, menuFocusRequester, navController, schemeRevision, useDefaultButtonScheme, progress)
    }
    // The TV layout has no slide offset. Content is padded for safe drawing areas, and the
    // function returns before the adaptive layout is built.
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

    // Keyed on the State object, not its value. The value is read inside measure, so a change
    // re-runs layout without rebuilding the policy.
    val adaptivePolicy = remember(navIdFocusIndex) {
        // Shifts the content down as the navigation value falls below 1.
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Minimum constraints are dropped so children may be smaller than the incoming
                // minimum. Maximum constraints still apply.
                val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
                // With no children, the layout is 0 by 0 and nothing is placed.
                val width = placeables.maxOfOrNull { it.width } ?: 0
                val height = placeables.maxOfOrNull { it.height } ?: 0
                // Example: height 100 px and value 0.25 give an offset of 75 px. A value of 1
                // gives 0, and 0 pushes the content down by its full height. Values above 1 give a
                // negative offset, which moves the content up.
                val offset = (height * (1f - appNavigationFloat(navIdFocusIndex))).roundToInt()
                return layout(width, height) {
                    // The layout keeps its measured height while the children are offset, so
                    // shifted content can draw outside the layout bounds.
                    placeables.forEach { it.placeRelative(0, offset) }
                }
            }
        }
    }
    // The content also receives the current value as its progress argument, so it can react to the
    // same slide amount that drives the offset.
    Layout(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        content = { navContent(appNavigationFloat(navIdFocusIndex)) },
        measurePolicy = adaptivePolicy
    )
}

@Composable
fun appSnackbarContent(data: SnackbarData) {
    // The minimum height keeps a one-line snackbar at a steady size, whether or not it has an
    // action button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(start = 16.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the message all remaining width, which keeps the action button pinned
        // to the end.
        Text(
            text = data.visuals.message,
            modifier = Modifier.weight(1f)
        )
        // The spacer and button are added only when the snackbar has an action label.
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
 * Each of these helpers just returns the current value of a state holder. The read is tracked by
 * whatever scope calls it: composition, or measure in the adaptive policy above.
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
