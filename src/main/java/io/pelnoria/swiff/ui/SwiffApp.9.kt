package io.pelnoria.swiff.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.runtime.isDesktopDebug
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.theme.SwiffTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
private fun AppShell(
    darkTheme: Boolean,
    themeStyle: String,
    accentColor: String,
    dynamicColor: Boolean,
    pureBlack: Boolean,
    content: @Composable (onBottomInsetChange: (Dp) -> Unit) -> Unit,
) {
    SwiffTheme(darkTheme, themeStyle, accentColor, dynamicColor, pureBlack) {
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        // Keyed on scope and host so the same lambda instance is provided across recompositions.
        // Each call launches its own coroutine, so showSnackbar's suspension never blocks the
        // caller.
        val snackbarLauncher: (String) -> Unit = remember(scope, snackbarHostState) {
            { message ->
                scope.launch { snackbarHostState.showSnackbar(message) }
            }
        }
        var bottomInset by remember { mutableStateOf(0.dp) }
        CompositionLocalProvider(LocalSnackbarLauncher provides snackbarLauncher) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Content reports its bottom inset through this setter, and the SnackbarHost below
                // is padded by it so snackbars sit above that area.
                content { bottomInset = it }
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

@Composable
internal fun AppSnackbar(data: SnackbarData) {
    val message = data.visuals.message
    // Keyed on the message, so a new snackbar starts centred and unmeasured instead of inheriting
    // the last one's drag offset.
    var offsetX by remember(message) { mutableStateOf(0f) }
    var width by remember(message) { mutableIntStateOf(0) }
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
                    // Consuming the change keeps parent gesture handlers from also reacting to the
                    // horizontal drag.
                    offsetX += dragAmount
                }
            }
            .let { modifier ->
                // Snackbars without an action are dismissed by tapping them.
                if (data.visuals.actionLabel == null) {
                    // With an action label the surface is not clickable, so taps reach the
                    // TextButton and call performAction instead of dismissing.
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
            // The weight lets the message wrap while the action button keeps its natural width.
            Text(text = data.visuals.message, modifier = Modifier.weight(1f))
            data.visuals.actionLabel?.let { actionLabel ->
                TextButton(onClick = { data.performAction() }) {
                    Text(actionLabel)
                }
            }
        }
    }
}

private fun handleDirectLaunchScreenAction(
    scope: CoroutineScope,
    container: AppContainer,
    request: DirectLaunchRequest,
    destination: String,
    autoLaunch: Boolean,
    setPending: (Boolean) -> Unit,
    setDestination: (String) -> Unit,
) {
    // Pending is cleared and the destination set before any launch, and the launch runs only when
    // autoLaunch is true.
    setPending(false)
    setDestination(destination)
    if (autoLaunch) {
        scope.launch {
            handleDirectLaunchRequest(
                container = container,
                request = request,
                defaultDestination = destination,
            )
        }
    }
}

internal suspend fun directLaunchResolution(
    container: AppContainer,
    packageName: String,
    defaultDestination: String,
): DirectLaunchResolution? {
    if (isDesktopDebug(packageName)) return DirectLaunchResolution(false)
    val repository = container.gameRepository
    // Returns null only for a package that is not a desktop-debug package and is not found by the
    // repository.
    repository.findGame(packageName) ?: return null
    return DirectLaunchResolution(false)
}

private fun handleSwiffScaffoldFocus(
    restoreContentFocus: FocusRequester,
    focusNavigation: FocusRequester,
    hasFocus: Boolean,
) {
    if (hasFocus) {
        // restoreFocusedChild returns false when there is no child to restore, so focus falls back
        // to the container itself.
        if (!restoreContentFocus.restoreFocusedChild()) {
            restoreContentFocus.requestFocus()
        }
    } else {
        focusNavigation.requestFocus()
    }
}

private fun handleSwiffContentAreaResize(
    density: Density,
    measuredPage: Boolean,
    size: IntSize,
    onBottomInsetChange: (Dp) -> Unit,
) {
    // A measured page does not report its inset. Otherwise the pixel height becomes dp, e.g. 168
    // px at density 2.0 is 84.dp.
    if (!measuredPage) {
        onBottomInsetChange(with(density) { size.height.toDp() })
    }
}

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
                // runCatching drops any startActivity failure, such as no app handling the intent,
                // so the click does nothing instead of crashing.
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

private fun handleSwiffNavigationFocus(
    hasFocus: Boolean,
    focusGained: Boolean,
    setHasFocus: (Boolean) -> Unit,
    notifyFocus: (Boolean) -> Unit,
) {
    setHasFocus(hasFocus)
    // Listeners are told of focus only when it was gained, while the stored flag follows hasFocus
    // either way.
    notifyFocus(hasFocus && focusGained)
}
