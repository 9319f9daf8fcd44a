/*
 * Compose helpers that show focus only while gamepad or keyboard navigation is on. They also move
 * focus with the D-pad, switch tabs with shoulder buttons and request a screen's first focus with
 * frame-by-frame retries. The shared GamepadNavigation.active flag plus the current input mode
 * decide, through focusNavigationActive, whether highlights appear. FocusNavigationGate writes
 * that flag. Each highlight fades through focusColor.
 */
package io.pelnoria.swiff.ui.components

import android.view.KeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import io.pelnoria.swiff.ui.GamepadNavigation

@Composable
fun FocusNavigationGate(enabled: Boolean = false) {
    val inputModeManager = LocalInputModeManager.current
    val inputMode = inputModeManager.inputMode
    val gamepadNavigationActive = GamepadNavigation.active

    // Only an enabled gate writes the flag: any input mode other than Touch turns it on, and Touch
    // turns it off.
    if (enabled) {
        LaunchedEffect(inputMode) {
            GamepadNavigation.active = inputMode != InputMode.Touch
        }
    }

    // Whenever the flag reads true, from this gate or any other writer, the input mode manager is
    // asked for Keyboard mode.
    LaunchedEffect(gamepadNavigationActive) {
        if (gamepadNavigationActive) {
            inputModeManager.requestInputMode(InputMode.Keyboard)
        }
    }
}

@Composable
fun Modifier.focusBorder(
    shape: Shape = RoundedCornerShape(12.dp),
    borderWidth: Dp = 2.dp,
    spacing: Dp = 3.dp
): Modifier {
    var isFocused by remember { mutableStateOf(false) }
    // The highlight needs both this node's own focus and active navigation; otherwise the color
    // fades to transparent.
    val navigationActive = isFocused && focusNavigationActive()
    val color = focusColor(navigationActive, MaterialTheme.colorScheme.primary)

    return onFocusChanged { isFocused = it.isFocused }
        .clip(shape)
        .background(color.copy(alpha = color.alpha * 0.18f))
        .padding(borderWidth + spacing)
}

@Composable
fun Modifier.selectionBorder(
    selected: Boolean,
    shape: Shape = RoundedCornerShape(10.dp),
    borderWidth: Dp = 2.dp,
    spacing: Dp = 3.dp
): Modifier {
    // The same look as focusBorder, but driven by the caller's selected flag instead of focus.
    val color = focusColor(selected, MaterialTheme.colorScheme.primary)

    return clip(shape)
        .background(color.copy(alpha = color.alpha * 0.18f))
        .padding(borderWidth + spacing)
}

fun Modifier.notFocusable(): Modifier = focusProperties { canFocus = false }

fun Modifier.keepFocusAlive(focusManager: FocusManager): Modifier =
    onKeyEvent { keyEvent ->
        val nativeEvent = keyEvent.nativeKeyEvent
        // Only key-down D-pad events are consumed; key-ups and other keys pass on.
        if (nativeEvent.action != KeyEvent.ACTION_DOWN) return@onKeyEvent false

        val direction = when (nativeEvent.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> FocusDirection.Up
            KeyEvent.KEYCODE_DPAD_DOWN -> FocusDirection.Down
            KeyEvent.KEYCODE_DPAD_LEFT -> FocusDirection.Left
            KeyEvent.KEYCODE_DPAD_RIGHT -> FocusDirection.Right
            else -> return@onKeyEvent false
        }
        // The event is consumed even when moveFocus finds no target.
        focusManager.moveFocus(direction)
        true
    }

@Composable
fun focusNavigationActive(): Boolean =
    GamepadNavigation.active && LocalInputModeManager.current.inputMode != InputMode.Touch

@Composable
fun RequestInitialFocus(requester: FocusRequester, key: Any?, navigating: Boolean = false) {
    val navigationActive = focusNavigationActive()
    // focusedKey holds the key that has already received focus, so each key is focused once.
    // resumeCount exists only to restart the effect below.
    var focusedKey by remember { mutableStateOf<Any?>(null) }
    var resumeCount by remember { mutableIntStateOf(0) }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // On resume, forget the completed key so focus is requested again,
        // unless this rebuild is deferred.
        if (!navigating) {
            focusedKey = null
            resumeCount++
        }
    }
    // Clearing here makes focus be requested again when navigation comes back.
    LaunchedEffect(navigationActive) { if (!navigationActive) focusedKey = null }

    LaunchedEffect(key, navigationActive, resumeCount) {
        // A null key clears the record and requests nothing.
        if (key == null) {
            focusedKey = null
            return@LaunchedEffect
        }
        if (focusedKey == key || !navigationActive) return@LaunchedEffect
        // The first request can fail while nothing is focusable yet, so
        // retry for a bounded number of frames.
        if (requester.restoreFocusedChild() || requester.requestFocus()) {
            focusedKey = key; return@LaunchedEffect
        }
        // After the first try, one attempt is made per frame, up to FocusRetryFrames (24) frames.
        // If every attempt fails, focusedKey stays unset, and a change of key, navigation state or
        // resumeCount starts the effect again.
        repeat(FocusRetryFrames) {
            withFrameNanos { }
            if (requester.restoreFocusedChild() || requester.requestFocus()) {
                focusedKey = key; return@LaunchedEffect
            }
        }
    }
}

/** Receiver form of [RequestInitialFocus]. */
@Composable
@JvmName("requestInitialFocusOn")
fun FocusRequester.RequestInitialFocus(key: Any?, navigating: Boolean = false) = RequestInitialFocus(this, key, navigating)

@Composable
fun Modifier.focusHighlight(shape: Shape = RoundedCornerShape(12.dp)): Modifier {
    var isFocused by remember { mutableStateOf(false) }
    val navigationActive = isFocused && focusNavigationActive()
    val color = focusColor(navigationActive, MaterialTheme.colorScheme.primary)
    // hasFocus also lights this node when a descendant holds focus, unlike focusBorder, which uses
    // isFocused.
    return onFocusChanged { isFocused = it.hasFocus }
        .clip(shape)
        .drawWithContent {
            drawContent()
            // The tint is drawn over the content, inside the clip, and is skipped at zero alpha.
            if (color.alpha > 0f) drawRoundRect(color.copy(alpha = color.alpha * 0.18f))
        }
}

fun Modifier.tabShoulders(count: Int, index: Int, onChange: (Int) -> Unit): Modifier =
    onPreviewKeyEvent { event ->
        val native = event.nativeKeyEvent
        // With fewer than two tabs nothing is consumed.
        if (count < 2 || native.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
        when (native.keyCode) {
            // Adding count keeps the result non-negative: with count 3 and index 0, L1 gives (0 -
            // 1 + 3) % 3 = 2. R1 at index 2 wraps to (2 + 1) % 3 = 0.
            KeyEvent.KEYCODE_BUTTON_L1 -> { onChange((index - 1 + count) % count); true }
            KeyEvent.KEYCODE_BUTTON_R1 -> { onChange((index + 1) % count); true }
            else -> false
        }
    }

@Composable
fun FocusIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    content: @Composable () -> Unit
) {
    // One interaction source feeds both the button and the focus state read here.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val navigationActive = focused && focusNavigationActive()
    val colors = IconButtonDefaults.iconButtonColors(
        containerColor = focusColor(navigationActive, MaterialTheme.colorScheme.primary),
        contentColor = contentColor,
        disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
    )
    IconButton(onClick, modifier, enabled, colors = colors, interactionSource = interaction) {
        // The content switches to onPrimary at once while the container color fades in over the
        // animation.
        val focusContentColor = if (focused && focusNavigationActive()) MaterialTheme.colorScheme.onPrimary else contentColor
        CompositionLocalProvider(LocalContentColor provides focusContentColor, content)
    }
}

@Composable
private fun focusColor(enabled: Boolean, color: Color): Color =
    animateColorAsState(
        if (enabled) color else Color.Transparent,
        tween(FOCUS_FADE_MILLIS),
        label = "focusColor"
    ).value

private const val FOCUS_FADE_MILLIS = 140

/** Maximum number of frames to retry the initial focus request. */
const val FocusRetryFrames = 24
