package io.pelnoria.swiff.ui.screens

import android.view.KeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.data.input.J2ME_MENU
import io.pelnoria.swiff.data.input.SCRATCH_GREEN_FLAG
import io.pelnoria.swiff.data.input.j2meKeypadActions
import io.pelnoria.swiff.data.input.supportsAction
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.focusHighlight

// A keyboard action the way the default layouts write them: "KEY_" + name, a label, the key code.
private fun key(name: String, label: String, keyCode: Int) = InputAction.Keyboard("KEY_$name", label, keyCode)

/** The keyboard keys a layout can send: arrows, letters, digits, the editing keys and F1–F12. */
internal val keyboardActions: List<InputAction> = buildList {
    add(key("UP", "Up", KeyEvent.KEYCODE_DPAD_UP))
    add(key("DOWN", "Down", KeyEvent.KEYCODE_DPAD_DOWN))
    add(key("LEFT", "Left", KeyEvent.KEYCODE_DPAD_LEFT))
    add(key("RIGHT", "Right", KeyEvent.KEYCODE_DPAD_RIGHT))
    add(key("SPACE", "Space", KeyEvent.KEYCODE_SPACE))
    add(key("ENTER", "Enter", KeyEvent.KEYCODE_ENTER))
    add(key("ESC", "Escape", KeyEvent.KEYCODE_ESCAPE))
    add(key("TAB", "Tab", KeyEvent.KEYCODE_TAB))
    add(key("BACKSPACE", "Backspace", KeyEvent.KEYCODE_DEL))
    add(key("SHIFT", "Shift", KeyEvent.KEYCODE_SHIFT_LEFT))
    add(key("CTRL", "Ctrl", KeyEvent.KEYCODE_CTRL_LEFT))
    add(key("ALT", "Alt", KeyEvent.KEYCODE_ALT_LEFT))
    ('A'..'Z').forEach { add(key("$it", "$it", KeyEvent.KEYCODE_A + (it - 'A'))) }
    (0..9).forEach { add(key("$it", "$it", KeyEvent.KEYCODE_0 + it)) }
    (1..12).forEach { add(key("F$it", "F$it", KeyEvent.KEYCODE_F1 + it - 1)) }
}

/** The numeric keypad keys. */
internal val numpadActions: List<InputAction> = buildList {
    (0..9).forEach { add(key("NUMPAD_$it", "Num $it", KeyEvent.KEYCODE_NUMPAD_0 + it)) }
    add(key("NUMPAD_ADD", "Num +", KeyEvent.KEYCODE_NUMPAD_ADD))
    add(key("NUMPAD_SUBTRACT", "Num -", KeyEvent.KEYCODE_NUMPAD_SUBTRACT))
    add(key("NUMPAD_MULTIPLY", "Num *", KeyEvent.KEYCODE_NUMPAD_MULTIPLY))
    add(key("NUMPAD_DIVIDE", "Num /", KeyEvent.KEYCODE_NUMPAD_DIVIDE))
    add(key("NUMPAD_DOT", "Num .", KeyEvent.KEYCODE_NUMPAD_DOT))
    add(key("NUMPAD_ENTER", "Num Enter", KeyEvent.KEYCODE_NUMPAD_ENTER))
}

/** Clicks and cursor moves, as the default gamepad layout binds them. */
internal val mouseActions: List<InputAction> = listOf(
    InputAction.Mouse("MOUSE_LEFT", "Left click", "left"),
    InputAction.Mouse("MOUSE_RIGHT", "Right click", "right"),
    InputAction.Mouse("MOUSE_MOVE_UP", "Move cursor up", "move_up"),
    InputAction.Mouse("MOUSE_MOVE_DOWN", "Move cursor down", "move_down"),
    InputAction.Mouse("MOUSE_MOVE_LEFT", "Move cursor left", "move_left"),
    InputAction.Mouse("MOUSE_MOVE_RIGHT", "Move cursor right", "move_right"),
)

/** The app actions the input vocabulary knows; each platform keeps those it supports. */
internal val appActions: List<InputAction> = listOf(
    InputAction.App("APP_CYCLE_MOUSE_TYPE", "Change mouse type", "cycle_mouse_type"),
    InputAction.App("APP_TOGGLE_VIRTUAL_MOUSE", "Toggle virtual mouse", "toggle_virtual_mouse"),
    InputAction.App("APP_SHOW_KEYBOARD", "Show keyboard", "show_keyboard"),
    J2ME_MENU,
    SCRATCH_GREEN_FLAG,
)

/**
 * The actions offered for [platform] in four tabs (keyboard, numpad, mouse, app). A J2ME game
 * gets its keypad as the keyboard tab; every list keeps only what the platform supports.
 */
@Composable
private fun actionTabs(platform: CatalogPlatform?): List<Pair<String, List<InputAction>>> {
    val keyboard = if (platform == CatalogPlatform.J2ME) j2meKeypadActions() else keyboardActions
    return listOf(
        stringResource(R.string.keyboard) to keyboard,
        stringResource(R.string.numpad) to numpadActions,
        stringResource(R.string.mouse) to mouseActions,
        stringResource(R.string.app) to appActions,
    ).map { (title, actions) -> title to actions.filter { supportsAction(platform, it) } }
        .filter { (_, actions) -> actions.isNotEmpty() }
}

/**
 * Picks the action of one input. [current] is marked; "unmap" clears the input (null), and
 * dismissing keeps it as it is.
 */
@Composable
internal fun ActionPickerDialog(
    title: String,
    platform: CatalogPlatform?,
    current: InputAction?,
    onDismiss: () -> Unit,
    onSelect: (InputAction?) -> Unit,
) {
    val tabs = actionTabs(platform)
    var tab by remember { mutableIntStateOf(0) }
    val index = tab.coerceIn(0, (tabs.size - 1).coerceAtLeast(0))
    AppDialog(
        title = title,
        onDismiss = onDismiss,
        fullWidthContent = true,
        actions = {
            if (current != null) DialogButton(stringResource(R.string.unmap_action), { onSelect(null) })
            DialogButton(stringResource(R.string.cancel), onDismiss)
        },
    ) {
        if (tabs.size > 1) {
            PrimaryScrollableTabRow(selectedTabIndex = index) {
                tabs.forEachIndexed { i, (name, _) ->
                    Tab(selected = i == index, onClick = { tab = i }, text = { Text(name) })
                }
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            items(tabs.getOrNull(index)?.second.orEmpty(), key = { it.id }) { action ->
                val selected = action.id == current?.id
                Text(
                    text = action.label,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusHighlight()
                        .clickable { onSelect(action) }
                        .padding(horizontal = 24.dp, vertical = 12.dp),
                )
            }
        }
    }
}
