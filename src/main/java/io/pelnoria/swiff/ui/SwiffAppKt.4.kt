package io.pelnoria.swiff.ui

import android.app.Activity
import android.view.View
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.ui.components.focusNavigationActive
import io.pelnoria.swiff.ui.state.MainViewModel

@Composable
private fun AppScaffoldOverlay(
    overlayState: MutableState<String?>,
    deps: AppContainer,
    model: MainViewModel,
    onBack: () -> Unit,
    activity: Activity?,
    animatedVisibilityScope: AnimatedVisibilityScope,
) {
    // The 65% black backdrop is drawn even when appScaffoldMessage returns null, so the screen is
    // dimmed with no overlay on top.
    Box(modifier = Modifier.fillMaxSize()) {
        // Dimmed backdrop behind the overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.65f)),
        )

        val overlayType = appScaffoldMessage(overlayState)
        if (overlayType != null) {
            // Remembered per activity so OverlayHost receives the same callback across
            // recompositions. Dismissing finishes the activity, and with a null activity it does
            // nothing.
            val onDismiss = remember(activity) {
                {
                    activity?.finish()
                    // Makes the lambda return Unit rather than the Unit? of the safe call.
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

@Composable
private fun AppShellContent(
    shellFocusProbe: View,
    snackbar: SnackbarHostState,
    navContent: @Composable AnimatedVisibilityScope.() -> Unit,
    chromeScale: MutableState<Dp>,
) {
    // Rebuilt only when the probe view changes. Preview events reach it before any child.
    val shellKeyListener = remember(shellFocusProbe) {
        AppShellKeyListener(shellFocusProbe)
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
        // Declared after the Surface so it draws on top. It sits above the navigation bar inset,
        // then the chrome inset, then 16dp.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = appShellBottomInset(chromeScale))
                .padding(16.dp),
            snackbar = { AppSwiffSnackbar(it) },
        )
    }
}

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
    // The focus highlight appears only when this entry holds focus and focusNavigationActive() is
    // true. Otherwise hasFocus stays false.
    if (navigationEntryFocused(focused)) {
       hasFocus = focusNavigationActive()
    }

    // Priority is focus, then selection, then transparent.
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
    val contentColor: Color = when {
        hasFocus -> MaterialTheme.colorScheme.onPrimary
        // The selected color applies only while the label is under half shown. From 0.5 upward a
        // selected entry uses onSurfaceVariant.
        selected && labelFraction < 0.5f -> MaterialTheme.colorScheme.onSecondaryContainer
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // Container alpha scales with labelFraction, so primary at alpha 1 with a fraction of 0.4
    // gives 0.4. Content is start-aligned only above 0.5, so exactly 0.5 stays centered.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                navigationEntryContainerColor(containerColor).copy(
                    alpha = navigationEntryContainerColor(containerColor).alpha * labelFraction,
                ),
            )
            .onFocusChanged { navigationEntrySetFocused(focused, it.isFocused) }
            .clickable(onClick = onClick),
        contentAlignment = if (labelFraction > 0.5f) Alignment.CenterStart else Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            navigationEntryContent(labelFraction, route, contentColor, pillColor, selected)
        }
    }
}
