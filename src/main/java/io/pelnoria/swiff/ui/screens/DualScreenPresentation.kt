package io.pelnoria.swiff.ui.screens

import android.app.Presentation
import android.os.SystemClock
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.findActivity
import io.pelnoria.swiff.ui.preferred
import io.pelnoria.swiff.ui.rememberSecondaryDisplays
import io.pelnoria.swiff.ui.components.GameArtwork
import io.pelnoria.swiff.ui.components.LocalInlineDialogs
import io.pelnoria.swiff.ui.components.MarqueeText
import io.pelnoria.swiff.ui.components.StatusIndicators
import io.pelnoria.swiff.ui.state.DualScreenOptions
import io.pelnoria.swiff.ui.state.NowPlayingInfo
import kotlinx.coroutines.delay

// How long without touches or screen changes before the secondary screen dims.
private const val IdleDimDelay = 10_000L

// Alpha of the black wash drawn over the idle secondary screen.
private const val IdleDimStrength = 0.85f

/**
 * Shows the now-playing card on a secondary display through a [Presentation], styled with the
 * caller's current MaterialTheme. The content is handed to the presentation's own composition
 * through a shared State, so changes restyle it without recreating the presentation.
 *
 * Renders nothing unless [enabled], the host lifecycle is at least STARTED, a secondary display is
 * available and the context belongs to a [ComponentActivity].
 */
@Composable
fun DualScreenPresentation(
    enabled: Boolean,
    options: DualScreenOptions,
    info: NowPlayingInfo,
    controls: DualScreenControls? = null,
) {
    val display = preferred(rememberSecondaryDisplays(), options.displayId)
    val context = LocalContext.current
    // A ComponentActivity is required as lifecycle, ViewModel store, saved-state and
    // activity-result owner. Any other context renders nothing.
    val activity = remember(context) { context.findActivity() as? ComponentActivity }

    // Show the presentation only while the host lifecycle is at least STARTED.
    val lifecycle = LocalLifecycleOwner.current
    // Read synchronously so the first composition already knows the state instead of waiting for
    // the first lifecycle event.
    var shown by remember {
        mutableStateOf(lifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, _ ->
            shown = lifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
        lifecycle.lifecycle.addObserver(observer)
        onDispose { lifecycle.lifecycle.removeObserver(observer) }
    }

    // Latest content and theme for the presentation's composition, updated after every composition.
    val colorScheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    val sharedContent = remember { mutableStateOf(DualScreenContent()) }
    // SideEffect publishes only after a composition succeeds, so the presentation never sees
    // half-applied values. Because the State object is remembered once and only read inside
    // setContent, new info, options or theme recompose the secondary screen without recreating the
    // presentation.
    SideEffect { sharedContent.value = DualScreenContent(info, options, controls, colorScheme, typography) }

    // The lifecycle observer and SideEffect are registered above this return, so they keep running
    // while the presentation is hidden. Returning here drops the effect below from composition,
    // which disposes it and dismisses the presentation.
    if (!enabled || !shown || display == null || activity == null) return

    // Keyed only on the display and activity. Everything else reaches the presentation through
    // sharedContent, so only a change of display or activity dismisses the window and builds a new
    // one.
    DisposableEffect(display.displayId, activity) {
        // Not focusable and not touch-modal, so the main screen keeps focus and its own input.
        val presentation = Presentation(activity, display).apply {
            // The window is dismissed only by onDispose. Back on the secondary screen must not
            // close it behind the effect's back.
            setCancelable(false)
            window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        }
        val view = ComposeView(presentation.context).apply {
            // The presentation window has no owners of its own; use the activity's.
            setViewTreeLifecycleOwner(activity)
            setViewTreeViewModelStoreOwner(activity)
            setViewTreeSavedStateRegistryOwner(activity)
            setContent {
                val c = sharedContent.value
                // Content without colors or typography draws nothing rather than falling back to a
                // default theme.
                val mc = c.colors ?: return@setContent
                val mt = c.typography ?: return@setContent
                MaterialTheme(colorScheme = mc, typography = mt) {
                    // Dialogs render inline in this window; activity results go through the host.
                    CompositionLocalProvider(
                        LocalInlineDialogs provides true,
                        LocalActivityResultRegistryOwner provides activity,
                    ) {
                        SecondaryScreen(c.info, c.options, c.controls)
                    }
                }
            }
        }
        presentation.setContentView(view)
        // Failures to show the presentation are ignored.
        runCatching { presentation.show() }
        onDispose { presentation.dismiss() }
    }
}

/**
 * The secondary-screen surface. It fades in once and shows either the now-playing card, the quick
 * menu or the input screen, plus an optional overlay from [controls]. Without [controls] it is the
 * plain now-playing card. After [IdleDimDelay] without touches or screen changes, the idle card is
 * dimmed when [DualScreenOptions.dim] is set.
 */
@Composable
private fun SecondaryScreen(
    info: NowPlayingInfo,
    options: DualScreenOptions,
    controls: DualScreenControls?,
) {
    val colorScheme = MaterialTheme.colorScheme

    // One-shot intro fade.
    var shown by remember { mutableStateOf(false) }
    // Set after the first composition so the alpha animates from 0 to 1. The flag is remembered in
    // the presentation's composition, so the fade replays only when a new presentation is built.
    LaunchedEffect(Unit) { shown = true }

    val componentAlpha by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(600, 0, FastOutSlowInEasing),
        label = "appear",
    )

    var lastInput by remember { mutableStateOf(0L) }
    var idle by remember { mutableStateOf(false) }
    // Keyed on the timestamp, so every new value cancels the pending delay and starts a fresh 10 s
    // wait. The initial 0 starts the first timer on entry. Two touches in the same millisecond
    // give the same key and do not restart it, which changes nothing because the timer has just
    // started.
    LaunchedEffect(lastInput) {
        idle = false
        delay(IdleDimDelay)
        idle = true
    }
    // The quick menu counts as open only when there is a menu to show. It wins over the input
    // screen when both are requested.
    val quickMenuOpen = controls != null && controls.quickMenuOpen && controls.quickMenu != null
    val inputShown = controls != null && controls.inputOpen && !quickMenuOpen
    // Only the plain card, with no menu, input screen or overlay on it, may dim.
    val dimmable = !quickMenuOpen && !inputShown && controls?.overlay == null
    val dimmed = idle && dimmable && options.dim
    // Dimming creeps in slowly and clears fast. Idle from t = 0 starts dimming at 10 s and reaches
    // 0.85 at 16 s; any touch brings it back to 0 within 300 ms.
    val dimAlpha by animateFloatAsState(
        targetValue = if (dimmed) IdleDimStrength else 0f,
        animationSpec = tween(if (dimmed) 6000 else 300, 0, LinearEasing),
        label = "dim",
    )
    val route = when {
        quickMenuOpen -> DualScreenRoute.QUICK_MENU; inputShown -> DualScreenRoute.INPUT
        else -> DualScreenRoute.HOME
    }
    // A change of screen counts as input and restarts the idle timer.
    LaunchedEffect(route, dimmable, controls?.quickMenuOpen, controls?.overlay != null) {
        lastInput = SystemClock.uptimeMillis()
    }
    Surface(
        // Every pointer event, seen in the Initial pass, restarts the idle timer.
        modifier = Modifier.fillMaxSize().pointerInput(Unit) {
            awaitPointerEventScope {
                // Events are only observed, never consumed, so buttons and the overlay still
                // receive them.
                while (true) { awaitPointerEvent(PointerEventPass.Initial); lastInput = SystemClock.uptimeMillis() }
            }
        },
        color = colorScheme.background,
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The content lambda rechecks controls because an exiting route is still drawn after
            // controls may have become null; such a route falls back to the home card. The fade
            // alpha covers only this content, not the overlay or the dim wash.
            androidx.compose.animation.AnimatedContent(
                targetState = route,
                modifier = Modifier.fillMaxSize().graphicsLayer { alpha = componentAlpha },
                transitionSpec = {
                    // Opening a menu slides in from below and out upwards; returning home reverses it.
                    val toMenu = targetState != DualScreenRoute.HOME
                    val offset = { full: Int -> if (toMenu) full / 3 else -full / 3 }
                    (slideInVertically(tween(260), offset) + fadeIn(tween(200))) togetherWith
                        (slideOutVertically(tween(260)) { -offset(it) } + fadeOut(tween(160)))
                },
                label = "route",
            ) { target ->
                if (controls != null && target == DualScreenRoute.QUICK_MENU) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // The menu can be null while its route is still animating out; the box is
                        // then empty.
                        controls.quickMenu?.invoke()
                    }
                } else if (controls != null && target == DualScreenRoute.INPUT) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        StatusHeader(options, stringResource(R.string.dual_screen_input)) {
                            // Back on the input screen closes it. The route then returns home and
                            // the idle timer restarts.
                            controls.onInputOpenChange(false)
                        }
                        DualScreenInputScreen(
                            target = controls.input,
                            touchpadEnabled = controls.mouseEnabled,
                            sensitivity = controls.sensitivity,
                            j2me = controls.j2me,
                            tab = controls.tab,
                            onTabSelected = controls.onTabChange,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                        )
                    }
                } else {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            NowPlayingContent(info, options)
                        }
                        if (controls != null && controls.showQuickMenuButton) {
                            CornerButton(
                                icon = Icons.Outlined.Tune,
                                contentDescription = stringResource(R.string.quick_menu),
                                modifier = Modifier.align(Alignment.BottomStart).padding(20.dp),
                                onClick = { controls.onQuickMenuOpenChange(true) },
                            )
                        }
                        if (controls != null && controls.showInputButton) {
                            CornerButton(
                                icon = Icons.Outlined.Keyboard,
                                contentDescription = stringResource(R.string.dual_screen_input),
                                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                                onClick = { controls.onInputOpenChange(true) },
                            )
                        }
                    }
                }
            }
            // The overlay draws over whatever the current route shows.
            controls?.overlay?.let { overlay ->
                Box(Modifier.matchParentSize(), contentAlignment = Alignment.TopStart) { overlay() }
            }
            // Idle dim wash over everything.
            Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = dimAlpha)))
        }
    }
}

// The now-playing card: status header above the centred artwork and scrolling title.
@Composable
private fun ColumnScope.NowPlayingContent(
    info: NowPlayingInfo,
    options: DualScreenOptions,
) {
    val colorScheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography

    // With no back action the title is not drawn. The left side shows the clock, or nothing when
    // the clock is off.
    StatusHeader(options, title = "", onBack = null)

    // Artwork and title, centred in the space below the header.
    Column(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GameArtwork(
            imageUrl = info.artworkUrl,
            modifier = Modifier.size(180.dp),
            platform = info.platform,
            showPlatformBadge = false,
        )

        MarqueeText(
            text = info.title,
            modifier = Modifier.width(360.dp),
            style = typography.titleLarge,
            color = colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

// Header row. Without [onBack], the left side shows the clock (if enabled); with [onBack], it shows a
// back button and [title] instead, and the clock moves to the indicator group on the right.
@Composable
private fun StatusHeader(options: DualScreenOptions, title: String, onBack: (() -> Unit)?) {
    val colorScheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(
            horizontal = if (onBack != null) 12.dp else 24.dp,
            vertical = if (onBack != null) 8.dp else 16.dp,
        ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fill = false lets this group shrink instead of claiming the remaining width. A long
        // title ellipsizes rather than pushing the indicators off the right edge.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.weight(1f, fill = false),
            horizontalArrangement = Arrangement.spacedBy(if (onBack != null) 10.dp else 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onBack != null) {
                val interactionSource = remember { MutableInteractionSource() }
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier
                        .size(38.dp)
                        .background(colorScheme.surfaceVariant, CircleShape)
                        .clickable(interactionSource = interactionSource, indication = null, onClick = onBack)
                        .padding(8.dp),
                    tint = colorScheme.onSurfaceVariant,
                )
                Text(
                    text = title,
                    style = typography.titleMedium,
                    color = colorScheme.onBackground,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            } else if (options.showClock) {
                StatusIndicators(
                    showClock = true,
                    clockFormat = options.clockFormat,
                    showBattery = false,
                    color = colorScheme.onBackground,
                )
            }
        }
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clock shows here only when the left side holds the back button, so it appears
            // once in either layout.
            StatusIndicators(
                showClock = onBack != null && options.showClock,
                clockFormat = options.clockFormat,
                showBattery = options.showBattery,
                showPercent = options.showBatteryPercentage,
                color = colorScheme.onBackground,
            )
        }
    }
}

// Round icon button for the corners of the now-playing card.
@Composable
private fun CornerButton(
    icon: ImageVector,
    contentDescription: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    // No ripple is drawn; the source is remembered so it survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .size(56.dp)
            .background(colorScheme.surfaceVariant, CircleShape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(26.dp),
            tint = colorScheme.onSurfaceVariant,
        )
    }
}
