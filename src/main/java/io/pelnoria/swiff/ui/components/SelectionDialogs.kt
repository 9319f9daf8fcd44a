/*
 * Builds the app's selection dialogs on AppDialog: a single-choice list, a multiple-choice list
 * with an optional search field, and a playlist picker with a name field for creating one.
 * DialogRow is a shared row layout of control, optional icon, label with description, and optional
 * trailing content. Both choice dialogs work out the index of the option that starts chosen, open
 * their list scrolled to it, and pass that index (or null when nothing matches) to
 * RequestInitialFocus together with a FocusRequester that also goes to the item builders. The
 * multiple-choice dialog keeps its checks in local state and reports them only when OK is pressed.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.PlaylistEntity

/**
 * One focusable row of a selection dialog: the [control] (radio button or checkbox), an optional
 * leading icon, the label with its description and optional trailing content. [disabled] only
 * dims the row; [enabled] decides whether it can be clicked.
 */
@Composable
internal fun DialogRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    description: String = "",
    enabled: Boolean = true,
    disabled: Boolean = !enabled,
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable (Modifier) -> Unit)? = null,
    trailingFocusable: Boolean = false,
    control: @Composable () -> Unit,
) {
    // Only the label is dimmed, to 38% alpha; the description keeps onSurfaceVariant. Because
    // disabled defaults to !enabled, enabled = false also dims the row, while disabled = true with
    // enabled = true gives a dimmed row that can still be clicked.
    val textColor = if (disabled) {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    // Padding comes after clickable, so the 12 dp by 8 dp inset is part of the click target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .focusHighlight()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        control()
        leadingContent?.invoke()
        // The weight makes the text take all the width left over, which pushes the trailing
        // content to the far end.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyLarge, color = textColor)
            // A description of only spaces counts as blank and adds no second line.
            if (description.isNotBlank()) {
                Text(
                    description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Trailing content gets a plain Modifier only when trailingFocusable is set. Otherwise it
        // receives Modifier.notFocusable() and has to apply it itself.
        trailingContent?.invoke(if (trailingFocusable) Modifier else Modifier.notFocusable())
    }
}

/**
 * Single-choice dialog over [options]; a pick is passed to [onSelected], which closes the dialog
 * itself. Options listed in [downloadOptions] are dimmed and marked as needing a download.
 */
@Composable
fun SelectionDialog(
    title: String,
    options: List<DialogOption>,
    selected: String?,
    onDismiss: () -> Unit,
    onSelected: (String) -> Unit,
    icon: (@Composable () -> Unit)? = null,
    downloadOptions: Set<String> = emptySet(),
) {
    // This is -1 when selected is null or matches no option id.
    val selectedIndex = options.indexOfFirst { it.id == selected }
    val selectedFocus = remember { FocusRequester() }
    // -1 is raised to 0, so with no match the list opens at the top.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex.coerceAtLeast(0))
    // With no match, null is passed instead of -1.
    RequestInitialFocus(selectedFocus, selectedIndex.takeIf { it >= 0 })
    AppDialog(
        title = title,
        onDismiss = onDismiss,
        icon = icon,
        actions = { DialogButton(stringResource(R.string.cancel), onDismiss) },
    ) {
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(horizontal = dialogPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            selectionOptionItems(options, selected, selectedIndex, selectedFocus, downloadOptions, onSelected)
        }
    }
}

/**
 * Multiple-choice dialog over [options]; Apply passes the checked set to [onApply]. With
 * [searchable] a field above the list filters the options.
 */
@Composable
fun MultiSelectionDialog(
    title: String,
    options: List<String>,
    selected: Set<String>,
    onDismiss: () -> Unit,
    onApply: (Set<String>) -> Unit,
    searchable: Boolean = false,
) {
    // The remember has no key, so a new selected set passed while the dialog is shown does not
    // replace the local checks.
    val localSelected = remember { mutableStateOf(selected) }
    var query by remember { mutableStateOf("") }
    // A blank query shows every option. Otherwise the trimmed query is matched case-insensitively,
    // so " zel " matches "Zelda".
    val filtered = remember(options, query) {
        if (query.isBlank()) options else options.filter { it.contains(query.trim(), ignoreCase = true) }
    }
    // This is checked against the selected set passed in, not the live checks. It is an index into
    // filtered, so it changes whenever the filter does.
    val firstSelected = remember(filtered) { filtered.indexOfFirst { it in selected } }
    val selectedFocus = remember { FocusRequester() }
    // The lazy list state uses this index only when it is first created, so later filtering does
    // not scroll the list.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = firstSelected.coerceAtLeast(0))
    RequestInitialFocus(selectedFocus, firstSelected.takeIf { it >= 0 })
    // OK sends the whole local set, including checked options the current filter hides.
    AppDialog(
        title = title,
        onDismiss = onDismiss,
        actions = {
            DialogButton(stringResource(R.string.cancel), onDismiss)
            DialogButton(stringResource(R.string.ok)) { onApply(localSelected.value) }
        },
    ) {
        if (searchable) {
            AppTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = dialogPadding, vertical = 8.dp),
                singleLine = true,
                placeholder = { Icon(Icons.Outlined.Search, contentDescription = null) },
            )
        }
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Each option string is its own key.
            items(
                count = filtered.size,
                key = IndexedItemKey({ _, option -> option }, filtered),
                contentType = IndexedItemContentType(filtered),
            ) { index ->
                MultiSelectionItem(index, filtered, localSelected, filtered, firstSelected, selectedFocus)
            }
        }
    }
}

/**
 * Picks one of [playlists] ([onSelect] gets its id) or creates a new playlist from the typed name
 * ([onCreate]).
 */
@Composable
fun PlaylistPickerDialog(
    playlists: List<PlaylistEntity>,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onCreate: (String) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    // Create is enabled only for a name that is not blank, and the name is trimmed before onCreate
    // receives it.
    AppDialog(
        title = stringResource(R.string.add_to_playlist),
        onDismiss = onDismiss,
        actions = {
            DialogButton(stringResource(R.string.cancel), onDismiss)
            DialogButton(stringResource(R.string.create), enabled = name.isNotBlank()) { onCreate(name.trim()) }
        },
    ) {
        // With fill = false the list takes no more height than its rows need, up to the space
        // left, so the name field below it stays on screen.
        LazyColumn(
            modifier = Modifier.weight(1f, fill = false),
            contentPadding = PaddingValues(horizontal = dialogPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            playlistPickerItems(playlists, onSelect)
        }
        AppTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = dialogPadding, vertical = 8.dp),
            singleLine = true,
            label = { Text(stringResource(R.string.create_playlist)) },
        )
    }
}
