package io.pelnoria.swiff.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.ui.components.FocusNavigationGate

// Crossfades between the stacked layout (icon above label) and the inline layout as transition goes from 0 to 1.
@Composable
private fun NavigationBarEntry(
    transition: Float,
    route: Route,
    textColor: Color,
    background: State<Color>,
    selected: Boolean,
) {
    // Only composed while transition is below 1. At exactly 1 the stacked layout leaves
    // composition instead of staying at alpha 0.
    if (transition < 1f) {
        Column(
            modifier = Modifier
                .graphicsLayer { alpha = 1f - transition },
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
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
    // Only composed once transition is above 0. Between 0 and 1 both layouts are drawn, e.g. 0.25
    // gives the stacked layout alpha 0.75 and the inline one 0.25.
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

@Composable
private fun appShellContent(snackbarContent: @Composable (PaddingValues) -> Unit) {
    FocusNavigationGate(true)
    // Remembered so recompositions keep the same host and any snackbar it is showing.
    val snackbarHostState = remember { SnackbarHostState() }
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // Keyed on scope so the same lambda instance is provided across recompositions. A new lambda
    // on each pass would change the LocalSnackbarLauncher value and recompose every reader.
    val launch = remember(scope) { { message: String -> appShellOnMessage(scope, snackbarHostState, message) } }
    val scaleState = remember { mutableStateOf(0.dp) }
    // Both locals must wrap the content so descendants reach this host and launcher.
    CompositionLocalProvider(
        LocalSnackbarHostState provides snackbarHostState,
        LocalSnackbarLauncher provides launch,
    ) {
        appShellSnackbarContent(view, snackbarHostState, snackbarContent, scaleState)
    }
}
