/*
 * Edits a gamepad layout on a working copy held in Compose state and seeded from the passed data:
 * the name, a map from input id to action, and a list of hotkeys. Tapping a button or hotkey row
 * sets the picking id, which opens the action picker, and a long press removes that id's binding.
 * The add action opens a capture dialog that records a held button combination, appends it as a
 * hotkey with a random id and opens the picker for it at once. Hotkey actions live in the same
 * bindings map as button actions, keyed by the hotkey's id. Nothing is saved until the save action
 * passes the name and snapshots of both collections to onSave.
 */
package io.pelnoria.swiff.ui.screens

import android.view.KeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.GamepadHotkey
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.GamepadNavigation
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.AppTextField
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.settings.SettingsSectionHeader
import java.util.UUID

/** The buttons of a controller by group, with the layout's button ids. */
private val gamepadCategories = listOf(
    GamepadCategory(
        "A B X Y",
        listOf(GamepadButton("button_a", "A"), GamepadButton("button_b", "B"), GamepadButton("button_x", "X"), GamepadButton("button_y", "Y")),
    ),
    GamepadCategory(
        "D-pad",
        listOf(
            GamepadButton("dpad_up", "D-pad ↑"), GamepadButton("dpad_down", "D-pad ↓"),
            GamepadButton("dpad_left", "D-pad ←"), GamepadButton("dpad_right", "D-pad →"),
        ),
    ),
    GamepadCategory(
        "L",
        listOf(
            GamepadButton("left_stick_up", "L ↑"), GamepadButton("left_stick_down", "L ↓"),
            GamepadButton("left_stick_left", "L ←"), GamepadButton("left_stick_right", "L →"),
            GamepadButton("button_l3", "L3"),
        ),
    ),
    GamepadCategory(
        "R",
        listOf(
            GamepadButton("right_stick_up", "R ↑"), GamepadButton("right_stick_down", "R ↓"),
            GamepadButton("right_stick_left", "R ←"), GamepadButton("right_stick_right", "R →"),
            GamepadButton("button_r3", "R3"),
        ),
    ),
    GamepadCategory(
        "L1 R1 L2 R2",
        listOf(GamepadButton("button_l1", "L1"), GamepadButton("button_r1", "R1"), GamepadButton("button_l2", "L2"), GamepadButton("button_r2", "R2")),
    ),
    GamepadCategory(
        "Start Select",
        listOf(GamepadButton("button_start", "Start"), GamepadButton("button_select", "Select"), GamepadButton("button_ok", "OK")),
    ),
)

// Diagonal inputs of the sticks and the d-pad, shown only when diagonal mapping is on.
private val diagonalCategory = GamepadCategory(
    "↖ ↗ ↙ ↘",
    listOf("dpad", "left_stick", "right_stick").flatMap { stick ->
        listOf("up_left" to "↖", "up_right" to "↗", "down_left" to "↙", "down_right" to "↘").map { (dir, arrow) ->
            GamepadButton("${stick}_$dir", "${stick.replace('_', ' ')} $arrow")
        }
    },
)

/**
 * Edits a gamepad layout: its name, the action of each controller button (tap to pick, long press
 * to clear) and its hotkeys (button combinations with their own action).
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun GamepadLayoutEditorScreen(
    layoutName: String,
    data: GamepadLayoutData,
    platform: CatalogPlatform?,
    device: String? = null,
    deviceIndex: Int? = null,
    showDiagonalInversions: Boolean = false,
    onBack: () -> Unit,
    onSave: (String, GamepadLayoutData) -> Unit,
) {
    // Keyed on layoutName, so a different name resets the field, while the user's edits survive
    // other recompositions.
    var name by remember(layoutName) { mutableStateOf(layoutName) }
    // These mutable copies are seeded from data and reset when data changes. Edits go here, and
    // data itself is untouched until save builds a new GamepadLayoutData.
    val bindings = remember(data) { mutableStateMapOf<String, InputAction>().apply { putAll(data.bindings) } }
    val hotkeys = remember(data) { mutableStateListOf<GamepadHotkey>().apply { addAll(data.hotkeys) } }
    // Holds the id of the input whose action picker is open, either a button id or a hotkey id.
    // Null means no picker is shown.
    var picking by remember { mutableStateOf<String?>(null) }
    var capturing by remember { mutableStateOf(false) }
    // Diagonal inputs are appended as a last group only when requested.
    val categories = if (showDiagonalInversions) gamepadCategories + diagonalCategory else gamepadCategories
    // Maps every shown button id to its label, which the picker uses as its title.
    val labels = remember(categories) { categories.flatMap { it.buttons }.associate { it.id to it.label } }

    // Save trims the name and falls back to layoutName when the result is blank. It then passes
    // immutable snapshots of the bindings and hotkeys, so later edits here do not change what was
    // saved.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(name) },
                navigationIcon = { FocusIconButton(onClick = onBack, content = layoutBackIcon) },
                actions = {
                    FocusIconButton(onClick = { capturing = true }, content = layoutAddIcon)
                    FocusIconButton(
                        onClick = { onSave(name.trim().ifBlank { layoutName }, GamepadLayoutData(bindings.toMap(), hotkeys.toList())) },
                        content = layoutSaveIcon,
                    )
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Keys are prefixed ("header:", "hotkey:") so that headers and hotkey rows cannot take
            // the same key as a button row, whose key is the bare button id.
            item(key = "name") {
                AppTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = layoutNameLabel,
                )
            }
            if (device != null) {
                item(key = "device") {
                    // deviceIndex is zero-based but shown one-based: device "Pad" with index 0
                    // reads "Pad #1". With a null index only the device name is shown.
                    Text(
                        listOfNotNull(device, deviceIndex?.let { "#${it + 1}" }).joinToString(" "),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            categories.forEach { category ->
                item(key = "header:${category.title}") { SettingsSectionHeader(category.title) }
                // Each row gets its position and its group's size. A tap opens the picker for the
                // button, and a long press clears its binding, after which the row shows the none
                // text.
                category.buttons.forEachIndexed { index, button ->
                    item(key = button.id) {
                        SettingsPanel(index, category.buttons.size) {
                            BindingRow(
                                label = button.label,
                                action = bindings[button.id],
                                onClick = { picking = button.id },
                                onLongClick = { bindings.remove(button.id) },
                            )
                        }
                    }
                }
            }
            // The hotkey section appears only once at least one hotkey exists.
            if (hotkeys.isNotEmpty()) {
                item(key = "header:hotkeys") { SettingsSectionHeader(stringResource(R.string.hotkeys)) }
                hotkeys.forEachIndexed { index, hotkey ->
                    item(key = "hotkey:${hotkey.id}") {
                        SettingsPanel(index, hotkeys.size) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.weight(1f)) {
                                    BindingRow(
                                        label = hotkey.label,
                                        action = bindings[hotkey.id],
                                        onClick = { picking = hotkey.id },
                                        onLongClick = { bindings.remove(hotkey.id) },
                                    )
                                }
                                // Removing a hotkey also drops its binding, so no action stays in
                                // the map under an id that no longer has a hotkey.
                                FocusIconButton(onClick = {
                                    bindings.remove(hotkey.id)
                                    hotkeys.remove(hotkey)
                                }) { Icon(Icons.Outlined.Close, stringResource(R.string.remove)) }
                            }
                        }
                    }
                }
            }
        }
    }

    // The title falls back from a button label to the hotkey's label, then to the raw id. A null
    // selection clears the binding, and any other action replaces it.
    picking?.let { id ->
        ActionPickerDialog(
            title = labels[id] ?: hotkeys.firstOrNull { it.id == id }?.label ?: id,
            platform = platform,
            current = bindings[id],
            onDismiss = { picking = null },
            onSelect = { action ->
                picking = null
                if (action == null) bindings.remove(id) else bindings[id] = action
            },
        )
    }
    // A captured combination becomes a hotkey with a random UUID id and a label built from its key
    // names. For example, the codes for A and B give "A + B".
    if (capturing) {
        HotkeyCaptureDialog(
            onDismiss = { capturing = false },
            onCaptured = { buttons ->
                capturing = false
                val hotkey = GamepadHotkey(UUID.randomUUID().toString(), buttons, buttons.joinToString(" + ") { gamepadKeyLabel(it) })
                hotkeys.add(hotkey)
                // The new combination gets its action right away.
                picking = hotkey.id
            },
        )
    }
}

/** One input and its action; tap picks the action, long press clears it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun BindingRow(
    label: String,
    action: InputAction?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // The whole row is the click target, so both tap and long press work anywhere on it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusHighlight()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
        // Unbound inputs show the none string in the muted colour, and bound ones show the
        // action's label in the primary colour.
        Text(
            action?.label ?: stringResource(R.string.none),
            style = MaterialTheme.typography.bodyMedium,
            color = if (action == null) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
        )
    }
}

/**
 * Records a controller button combination: the buttons held down together, taken when the first
 * of them is released. Controller navigation is paused while the dialog is open.
 */
@Composable
private fun HotkeyCaptureDialog(
    onDismiss: () -> Unit,
    onCaptured: (List<Int>) -> Unit,
) {
    // pressed holds the key codes currently held down, in press order. captured is the frozen
    // combination, null until the first release.
    val pressed = remember { mutableStateListOf<Int>() }
    var captured by remember { mutableStateOf<List<Int>?>(null) }
    val focus = remember { FocusRequester() }
    // Capture mode is switched on while the dialog is in composition. The value returned from this
    // block is what runs when the dialog leaves composition.
    DisposableEffect(Unit) {
        GamepadNavigation.setCaptureActive(true)
        HotkeyCaptureDisposable()
    }
    // The box must hold focus to receive key events, so focus is requested once when the dialog
    // first appears. The focusable modifier below is what lets that request succeed.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // Save stays disabled until a combination is captured, and then hands that list to onCaptured.
    AppDialog(
        title = stringResource(R.string.hotkeys),
        onDismiss = onDismiss,
        actions = {
            DialogButton(stringResource(R.string.cancel), onDismiss)
            DialogButton(stringResource(R.string.save), enabled = captured != null) { captured?.let(onCaptured) }
        },
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focus)
                .focusable()
                .onPreviewKeyEvent { event ->
                    val code = event.nativeKeyEvent.keyCode
                    // Back still closes the dialog; other keys than controller buttons pass on.
                    if (code == KeyEvent.KEYCODE_BACK || !KeyEvent.isGamepadButton(code)) return@onPreviewKeyEvent false
                    when (event.type) {
                        // Repeat KeyDown events for a key already held are ignored. A new press
                        // after a capture clears it and starts a fresh combination.
                        KeyEventType.KeyDown -> if (code !in pressed) {
                            if (captured != null) captured = null
                            pressed.add(code)
                        }
                        // The first release freezes everything held at that moment. For example,
                        // holding A, then B, then releasing B gives [A, B], and releasing A
                        // afterwards leaves it unchanged. A release while nothing is held is
                        // ignored.
                        KeyEventType.KeyUp -> if (pressed.isNotEmpty()) {
                            if (captured == null) captured = pressed.toList()
                            pressed.remove(code)
                        }
                    }
                    // Returning true consumes the controller key, so it is not passed on to other
                    // handlers.
                    true
                }
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the frozen combination if there is one, otherwise the keys held right now, or
            // an ellipsis when none are held.
            val shown = captured ?: pressed.toList()
            Text(
                if (shown.isEmpty()) "…" else shown.joinToString(" + ") { gamepadKeyLabel(it) },
                style = MaterialTheme.typography.headlineSmall,
            )
        }
    }
}

/** A controller button's name, from its key code ("BUTTON_A" gives "A"). */
private fun gamepadKeyLabel(keyCode: Int): String =
    KeyEvent.keyCodeToString(keyCode).removePrefix("KEYCODE_").removePrefix("BUTTON_").replace('_', ' ')
