/*
 * Shows a full-screen dialog that lists application options as radio rows, with an "always use"
 * checkbox, and reports the chosen id and checkbox state through onPlay. The options are ordered
 * once, and a local selection state is seeded from selectedId. Each row click writes that state
 * and moves focus to the Play button through one shared FocusRequester. A launched effect scrolls
 * the list to the current selection whenever it changes, and a side effect turns the dialog's own
 * window edge-to-edge with hidden system bars. Landscape and portrait differ only in where the
 * checkbox and the Cancel and Play buttons are placed.
 */
package io.pelnoria.swiff.ui.components

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.pelnoria.swiff.R
import kotlin.text.isNotBlank

/**
 * Results leave only through onPlay or onDismiss; the selection and checkbox state live here and
 * are dropped when the dialog leaves composition. The unavailable flag changes only the body text.
 */
@Composable
fun ApplicationSelectionDialog(
    options: List<ApplicationOption>,
    selectedId: String,
    alwaysUse: Boolean,
    onDismiss: () -> Unit,
    onPlay: (String, Boolean) -> Unit,
    unavailable: Boolean = false,
) {
    // Options with an "app:ng:" id come first; otherwise the original order is kept.
    val orderedOptions = remember(options) {
        // The key puts options whose id starts with "app:ng:" first, then falls back to their
        // position in the input. For example, ids [web, app:ng:a, x, app:ng:b] become [app:ng:a,
        // app:ng:b, web, x].
        options.sortedWith(
            compareBy<ApplicationOption> { !it.id.startsWith("app:ng:") }
                .thenBy { options.indexOf(it) },
        )
    }
    // Falls back to the first enabled option when the requested one is missing or disabled.
    var currentSelection by remember(selectedId, orderedOptions) {
        // Because this is keyed on selectedId and orderedOptions, a new value for either replaces
        // the user's pick. For example, with selectedId "b", where b is disabled, and options [a
        // disabled, c enabled], the result is "c". If no option is enabled, the result is an empty
        // string, which keeps Play disabled.
        mutableStateOf(
            selectedId
                .takeIf { id -> orderedOptions.any { it.id == id && it.enabled } }
                ?: orderedOptions.firstOrNull { it.enabled }?.id
                    .orEmpty(),
        )
    }
    // Keyed on alwaysUse, so a new value from the caller overrides the local toggle.
    var alwaysUseState by remember(alwaysUse) { mutableStateOf(alwaysUse) }
    // Chooses which of the two button layouts below is composed.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val listState = rememberLazyListState()
    // Shared by every row and by the Play button. Only one Play button exists at a time, because
    // the landscape and portrait branches exclude each other.
    val playRequester = remember { FocusRequester() }

    // Runs on the first composition and after every selection change, including the user's own
    // clicks. scrollToItem jumps without animation. The index is -1 when the selection is empty or
    // absent, so no scroll happens then.
    LaunchedEffect(orderedOptions, currentSelection) {
        val selectedIndex = orderedOptions.indexOfFirst { it.id == currentSelection }
        if (selectedIndex >= 0) {
            listState.scrollToItem(selectedIndex)
        }
    }

    // Clicking outside does not dismiss, so only back press or Cancel closes the dialog, and both
    // go through onDismiss. Turning off the platform default width lets the window take the
    // full-screen size set below.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
        ),
    ) {
        FocusNavigationGate()
        val dialogView = LocalView.current
        // Makes the dialog window full-screen and edge-to-edge with hidden system bars.
        SideEffect {
            // If the parent does not provide a dialog window, the window keeps its default
            // settings.
            val window = (dialogView.parent as? DialogWindowProvider)?.window ?: return@SideEffect
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // A transparent window background lets the Surface below paint the whole area.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The cutout mode exists only from API 28. Assigning attributes back makes the window
            // apply the changed parameters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes = window.attributes.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            // Stretches the dialog window over the whole screen in both directions.
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
            )
            // SideEffect runs after every successful recomposition, so these insets settings are
            // reapplied each time. With this behaviour, a swipe shows the bars only temporarily.
            WindowCompat.getInsetsController(window, dialogView).apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        val dialogFocusManager = LocalFocusManager.current
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .keepFocusAlive(dialogFocusManager),
            color = MaterialTheme.colorScheme.background,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .safeDrawingPadding()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    text = stringResource(R.string.choose_application),
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = stringResource(
                        if (unavailable) R.string.application_unavailable_body else R.string.multiple_applications_available_body,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The weight gives the list whatever height remains, so the title and the buttons
                // stay on screen while the list scrolls.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    itemsIndexed(orderedOptions) { _, option ->
                        ApplicationItemRow(
                            option = option,
                            selected = option.id == currentSelection,
                            focusRequester = playRequester,
                            onSelect = { currentSelection = option.id },
                        )
                    }
                }
                // In landscape, a single row holds the checkbox on the left and the buttons on the
                // right.
                if (isLandscape) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .clickable {
                                    // Clicking anywhere in this pill, including the label, flips
                                    // the same state the Checkbox shows.
                                    alwaysUseState = !alwaysUseState
                                }
                                .padding(end = 12.dp, top = 4.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Checkbox(
                                checked = alwaysUseState,
                                onCheckedChange = {
                                    alwaysUseState = it
                                },
                                modifier = Modifier.notFocusable(),
                            )
                            Text(text = stringResource(R.string.always_use_this_option))
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        DialogButton(stringResource(R.string.cancel), onDismiss)
                        Spacer(modifier = Modifier.width(8.dp))
                        // Play stays disabled while the selection is blank. It passes the id and
                        // checkbox state to onPlay and does not dismiss the dialog itself.
                        DialogButton(
                            text = stringResource(R.string.play),
                            onClick = {
                                onPlay(currentSelection, alwaysUseState)
                            },
                            enabled = currentSelection.isNotBlank(),
                            modifier = Modifier.focusRequester(playRequester),
                        )
                    }
                } else {
                    // In portrait, the checkbox row spans the full width, and the buttons sit in
                    // their own row aligned to the end.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .clickable {
                                // Flips the same state as the Checkbox, so a tap on the label
                                // counts too.
                                alwaysUseState = !alwaysUseState
                            }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Checkbox(
                            checked = alwaysUseState,
                            onCheckedChange = {
                                alwaysUseState = it
                            },
                            modifier = Modifier.notFocusable(),
                        )
                        Text(
                            text = stringResource(R.string.always_use_this_option),
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        DialogButton(stringResource(R.string.cancel), onDismiss)
                        Spacer(modifier = Modifier.width(8.dp))
                        // Behaves the same as the landscape Play button and is the target of
                        // playRequester in this layout.
                        DialogButton(
                            text = stringResource(R.string.play),
                            onClick = {
                                onPlay(currentSelection, alwaysUseState)
                            },
                            enabled = currentSelection.isNotBlank(),
                            modifier = Modifier.focusRequester(playRequester),
                        )
                    }
                }
            }
        }
    }
}

/**
 * One option of the application list: radio mark, icon, label and badge. A disabled option is
 * listed but cannot be picked; picking one moves focus to [focusRequester] (the Play button).
 */
@Composable
private fun ApplicationItemRow(
    option: ApplicationOption,
    selected: Boolean,
    focusRequester: FocusRequester,
    onSelect: () -> Unit,
) {
    // Clip comes before the highlight and clickable, so both stay within the rounded shape. The
    // clickable is switched off for disabled options, which is what makes them impossible to pick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .focusHighlight(RoundedCornerShape(16.dp))
            .clickable(enabled = option.enabled) {
                onSelect()
                // Focus is requested after the selection state is written, so it lands on Play
                // right after each pick.
                focusRequester.requestFocus()
            }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no onClick here, the radio only displays the state, and selection goes through the
        // row's clickable.
        RadioButton(
            selected = selected,
            onClick = null,
            enabled = option.enabled,
            modifier = Modifier.notFocusable(),
        )
        // The icon is drawn only when iconRes is set. An Unspecified tint keeps the drawable's own
        // colours.
        option.iconRes?.let { icon ->
            Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp), tint = androidx.compose.ui.graphics.Color.Unspecified)
        }
        Text(
            text = option.label,
            modifier = Modifier.weight(1f),
            color = if (option.enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Badges that are empty or whitespace only are not drawn.
        if (option.badge.isNotBlank()) {
            Text(
                text = option.badge,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
