package io.pelnoria.swiff.ui.screens

import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.KeyboardCapslock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.pelnoria.swiff.R
import java.util.Locale

/**
 * Font size used by the numpad and simple keyboards, which have fewer and larger keys than the
 * full layout.
 */
private val LargeKeyFontSize = 20.sp

/**
 * An empty label and no icon make KeyButton draw this as an inert spacer that keeps grid cells
 * aligned.
 */
private val Blank = Key(label = "")

/**
 * Builds a key that sends an Android key code. shiftLabel is shown only while the dispatcher
 * reports shift, and accent selects the container colour.
 */
private fun key(
    label: String,
    keyCode: Int,
    weight: Float = 1f,
    shiftLabel: String = "",
    accent: Boolean = false,
): Key = Key(label, weight, keyCode, shiftLabel = shiftLabel, accent = accent)

/**
 * Marks a modifier key as sticky. KeyButton then uses the modifier background for it and
 * highlights it while its code is in dispatch.stuck.
 */
private fun sticky(label: String, keyCode: Int, weight: Float = 1f): Key =
    Key(label, weight, keyCode, sticky = true)

/**
 * Builds a key that carries its character as text rather than a key code. Its shift label equals
 * its label, so shift does not change what is drawn.
 */
private fun typed(label: String, weight: Float = 1f): Key =
    Key(label, weight, text = label, shiftLabel = label)

/** Letter key: lowercase label, uppercase shift label. */
private fun letter(c: Char): Key =
    key(c.toString().lowercase(Locale.ROOT), c.code - 36, shiftLabel = c.toString())

/** Key drawn with [icon] instead of its label. */
private fun iconKey(icon: ImageVector, label: String, keyCode: Int, weight: Float = 1f): Key =
    Key(label, weight, keyCode, icon = icon)

/**
 * The arrow builders map to D-pad codes. The weight parameter lets the full layout widen them to
 * 1.5 while the navigation and J2ME grids keep 1. The text label is kept even though the icon is
 * what gets drawn.
 */
private fun arrowLeft(weight: Float = 1f): Key = iconKey(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, "←", KeyEvent.KEYCODE_DPAD_LEFT, weight)
private fun arrowDown(weight: Float = 1f): Key = iconKey(Icons.Outlined.KeyboardArrowDown, "↓", KeyEvent.KEYCODE_DPAD_DOWN, weight)
private fun arrowUp(weight: Float = 1f): Key = iconKey(Icons.Outlined.KeyboardArrowUp, "↑", KeyEvent.KEYCODE_DPAD_UP, weight)
private fun arrowRight(weight: Float = 1f): Key = iconKey(Icons.AutoMirrored.Outlined.KeyboardArrowRight, "→", KeyEvent.KEYCODE_DPAD_RIGHT, weight)

/**
 * KEYCODE_DEL deletes behind the cursor. The navigation grid's "Del" uses KEYCODE_FORWARD_DEL
 * instead.
 */
private fun backspace(weight: Float = 1f): Key =
    iconKey(Icons.AutoMirrored.Outlined.Backspace, "⌫", KeyEvent.KEYCODE_DEL, weight)

/**
 * Full PC-style layout with six rows: the function row, the number row, three letter rows and a
 * bottom row with modifiers, Space and arrows. Widths are relative within a row. Each row's
 * weights add up to about 15 (for example 1.3 + 12 × 1.14 ≈ 14.98), so key edges line up roughly
 * across rows. Caps is built with lock = true and Ctrl/Alt with sticky(). KeyButton highlights
 * them while their codes sit in dispatch.locked or dispatch.stuck. F-keys and digits come from
 * offsets on contiguous Android codes: F5 is KEYCODE_F1 + 4, and '3' at index 2 is KEYCODE_1 + 2
 * with shift label '#'.
 */
private val FullRows = listOf(
    listOf(key("Esc", KeyEvent.KEYCODE_ESCAPE, 1.3f)) +
        (1..12).map { key("F$it", KeyEvent.KEYCODE_F1 + it - 1, 1.14f) },
    listOf(key("`", KeyEvent.KEYCODE_GRAVE, shiftLabel = "~")) +
        ('1'..'9').mapIndexed { i, c ->
            key(c.toString(), KeyEvent.KEYCODE_1 + i, shiftLabel = "!@#\$%^&*("[i].toString())
        } +
        listOf(
            key("0", KeyEvent.KEYCODE_0, shiftLabel = ")"),
            key("-", KeyEvent.KEYCODE_MINUS, shiftLabel = "_"),
            key("=", KeyEvent.KEYCODE_EQUALS, shiftLabel = "+"),
            backspace(2f),
        ),
    listOf(key("Tab", KeyEvent.KEYCODE_TAB, 1.5f)) +
        "QWERTYUIOP".map { letter(it) } +
        listOf(
            key("[", KeyEvent.KEYCODE_LEFT_BRACKET, shiftLabel = "{"),
            key("]", KeyEvent.KEYCODE_RIGHT_BRACKET, shiftLabel = "}"),
            key("\\", KeyEvent.KEYCODE_BACKSLASH, 1.5f, "|"),
        ),
    listOf(Key("Caps", 1.75f, KeyEvent.KEYCODE_CAPS_LOCK, lock = true)) +
        "ASDFGHJKL".map { letter(it) } +
        listOf(
            key(";", KeyEvent.KEYCODE_SEMICOLON, shiftLabel = ":"),
            key("'", KeyEvent.KEYCODE_APOSTROPHE, shiftLabel = "\""),
            key("Enter", KeyEvent.KEYCODE_ENTER, weight = 2.35f, accent = true),
        ),
    listOf(key("Shift", KeyEvent.KEYCODE_SHIFT_LEFT, 2.25f)) +
        "ZXCVBNM".map { letter(it) } +
        listOf(
            key(",", KeyEvent.KEYCODE_COMMA, shiftLabel = "<"),
            key(".", KeyEvent.KEYCODE_PERIOD, shiftLabel = ">"),
            key("/", KeyEvent.KEYCODE_SLASH, shiftLabel = "?"),
            key("Shift", KeyEvent.KEYCODE_SHIFT_RIGHT, 2.95f),
        ),
    listOf(
        sticky("Ctrl", KeyEvent.KEYCODE_CTRL_LEFT, 1.4f),
        sticky("Alt", KeyEvent.KEYCODE_ALT_LEFT, 1.4f),
        key("Space", KeyEvent.KEYCODE_SPACE, 6.2f),
        arrowLeft(1.5f),
        arrowDown(1.5f),
        arrowUp(1.5f),
        arrowRight(1.5f),
    ),
)

/**
 * Has five rows, like NumpadRows, so the two grids placed side by side share row heights. The
 * blank row pushes the arrows down into an inverted-T shape.
 */
private val NavigationRows = listOf(
    listOf(key("Ins", KeyEvent.KEYCODE_INSERT), key("Home", KeyEvent.KEYCODE_MOVE_HOME), key("PgUp", KeyEvent.KEYCODE_PAGE_UP)),
    listOf(key("Del", KeyEvent.KEYCODE_FORWARD_DEL), key("End", KeyEvent.KEYCODE_MOVE_END), key("PgDn", KeyEvent.KEYCODE_PAGE_DOWN)),
    listOf(Blank, Blank, Blank),
    listOf(Blank, arrowUp(), Blank),
    listOf(arrowLeft(), arrowDown(), arrowRight()),
)

/**
 * "0" has weight 2, so the last row's two keys span the same width as the three-key rows above it
 * (2 + 1 = 3).
 */
private val NumpadRows = listOf(
    listOf(key("/", KeyEvent.KEYCODE_NUMPAD_DIVIDE), key("*", KeyEvent.KEYCODE_NUMPAD_MULTIPLY), key("-", KeyEvent.KEYCODE_NUMPAD_SUBTRACT)),
    listOf(key("7", KeyEvent.KEYCODE_NUMPAD_7), key("8", KeyEvent.KEYCODE_NUMPAD_8), key("9", KeyEvent.KEYCODE_NUMPAD_9)),
    listOf(key("4", KeyEvent.KEYCODE_NUMPAD_4), key("5", KeyEvent.KEYCODE_NUMPAD_5), key("6", KeyEvent.KEYCODE_NUMPAD_6)),
    listOf(key("1", KeyEvent.KEYCODE_NUMPAD_1), key("2", KeyEvent.KEYCODE_NUMPAD_2), key("3", KeyEvent.KEYCODE_NUMPAD_3)),
    listOf(key("0", KeyEvent.KEYCODE_NUMPAD_0, 2f), key(".", KeyEvent.KEYCODE_NUMPAD_DOT)),
)

/**
 * The half-width blank keys centre the nine-key row under the ten-key row (0.5 + 9 + 0.5 = 10).
 * The ⇧ key has shiftKey set and is highlighted while dispatch.shifted is true. "?123" requests
 * page 1.
 */
private val SimpleLetterRows = listOf(
    "QWERTYUIOP".map { letter(it) },
    listOf(Key("", 0.5f)) + "ASDFGHJKL".map { letter(it) } + listOf(Key("", 0.5f)),
    listOf(Key("⇧", 1.5f, shiftKey = true, icon = Icons.Outlined.KeyboardCapslock)) +
        "ZXCVBNM".map { letter(it) } +
        listOf(backspace(1.5f)),
    listOf(
        Key("?123", 1.5f, page = 1),
        key(",", KeyEvent.KEYCODE_COMMA),
        key("Space", KeyEvent.KEYCODE_SPACE, 4f),
        key(".", KeyEvent.KEYCODE_PERIOD),
        key("Enter", KeyEvent.KEYCODE_ENTER, 1.5f, accent = true),
    ),
)

/**
 * The digits use KEYCODE_0 + n, so 1..9 map to KEYCODE_1..KEYCODE_9, with 0 placed last. Symbols
 * that have their own Android key code are sent as codes, and the rest are typed as text. "=\\<"
 * requests page 2.
 */
private val SimpleSymbolRows = listOf(
    (1..9).map { key(it.toString(), KeyEvent.KEYCODE_0 + it) } + listOf(key("0", KeyEvent.KEYCODE_0)),
    listOf(
        typed("@"), typed("#"), typed("$"), typed("%"), typed("&"), key("-", KeyEvent.KEYCODE_MINUS), typed("+"), typed("("), typed(")"), key("/", KeyEvent.KEYCODE_SLASH),
    ),
    listOf(Key("=\\<", 1.5f, page = 2)) +
        listOf(typed("*"), typed("\""), key("'", KeyEvent.KEYCODE_APOSTROPHE), typed(":"), key(";", KeyEvent.KEYCODE_SEMICOLON), typed("!"), typed("?")) +
        listOf(backspace(1.5f)),
    listOf(
        Key("ABC", 1.5f, page = 0),
        key(",", KeyEvent.KEYCODE_COMMA),
        key("Space", KeyEvent.KEYCODE_SPACE, 4f),
        key(".", KeyEvent.KEYCODE_PERIOD),
        key("Enter", KeyEvent.KEYCODE_ENTER, 1.5f, accent = true),
    ),
)

/**
 * Every symbol here is typed as text. "?123" returns to page 1 and "ABC" to page 0, with the same
 * bottom row as the symbol page.
 */
private val SimpleExtraRows = listOf(
    listOf("~", "`", "|", "•", "√", "π", "÷", "×", "¶", "∆").map(::typed),
    listOf("£", "¢", "€", "¥", "^", "°", "=", "{", "}", "\\").map(::typed),
    listOf(Key("?123", 1.5f, page = 1)) + listOf("<", ">", "[", "]", "_", "¿", "¡").map(::typed) + listOf(backspace(1.5f)),
    listOf(Key("ABC", 1.5f, page = 0), key(",", KeyEvent.KEYCODE_COMMA), key("Space", KeyEvent.KEYCODE_SPACE, 4f), key(".", KeyEvent.KEYCODE_PERIOD), key("Enter", KeyEvent.KEYCODE_ENTER, 1.5f, accent = true)),
)

/** Phone-style keypad with soft keys and a D-pad. */
private val J2meRows = listOf(
    listOf(key("L", KeyEvent.KEYCODE_SOFT_LEFT), arrowUp(), key("R", KeyEvent.KEYCODE_SOFT_RIGHT)),
    listOf(arrowLeft(), key("OK", KeyEvent.KEYCODE_ENTER, accent = true), arrowRight()),
    listOf(Blank, arrowDown(), Blank),
    listOf(key("1", KeyEvent.KEYCODE_1), key("2", KeyEvent.KEYCODE_2), key("3", KeyEvent.KEYCODE_3)),
    listOf(key("4", KeyEvent.KEYCODE_4), key("5", KeyEvent.KEYCODE_5), key("6", KeyEvent.KEYCODE_6)),
    listOf(key("7", KeyEvent.KEYCODE_7), key("8", KeyEvent.KEYCODE_8), key("9", KeyEvent.KEYCODE_9)),
    listOf(key("*", KeyEvent.KEYCODE_STAR), key("0", KeyEvent.KEYCODE_0), key("#", KeyEvent.KEYCODE_POUND)),
)

/**
 * Draws one key and forwards press and release to the dispatcher. Colour precedence is active
 * (held, or the shift key while shifted), then accent, then modifier/page keys, then plain keys.
 */
@Composable
private fun KeyButton(
    key: Key,
    dispatch: KeyDispatch,
    modifier: Modifier,
    fontSize: TextUnit = KeyFontSize,
) {
    if (key.label.isBlank() && key.icon == null) {
        // Keeps empty navigation cells aligned without making them clickable.
        Box(modifier)
        // The early return skips the pointer handler, so spacers ignore touches.
        return
    }
    // A keyCode of 0 is never shown as held, even if 0 appears in one of the dispatcher's sets.
    // Text, page and shift keys therefore light up only through the shifted check below.
    val held = key.keyCode != 0 && (
        key.keyCode in dispatch.pressed ||
            key.keyCode in dispatch.stuck ||
            key.keyCode in dispatch.locked
        )
    val active = held || (key.shiftKey && dispatch.shifted)
    val surfaceColor = MaterialTheme.colorScheme
    val background = when {
        active -> surfaceColor.primary
        key.accent -> surfaceColor.primaryContainer
        // Page-switching keys are the ones with page ≥ 0 (0, 1 or 2 in the simple layouts), and
        // they share the modifier colour.
        key.sticky || key.lock || key.shiftKey || key.page >= 0 -> surfaceColor.surfaceVariant
        else -> surfaceColor.surfaceContainerHighest
    }
    val contentColor = when {
        active -> surfaceColor.onPrimary
        key.accent -> surfaceColor.onPrimaryContainer
        else -> surfaceColor.onSurface
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .pointerInput(key, dispatch) {
                // up() runs after tryAwaitRelease whether the touch was released or cancelled, so
                // each completed press pairs down() with up().
                detectTapGestures(
                    onPress = {
                        dispatch.down(key)
                        tryAwaitRelease()
                        dispatch.up(key)
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // With fontSize 14.sp at a font scale of 1, the icon is 14 dp × 1.6 = 22.4 dp. With 20.sp
        // it is 32 dp.
        if (key.icon != null) {
            // Icon size follows the key's font size.
            Icon(
                imageVector = key.icon,
                contentDescription = null,
                modifier = Modifier.size(with(LocalDensity.current) { fontSize.toDp() } * 1.6f),
                tint = contentColor,
            )
        } else {
            // The shift label is drawn only when shift is active and the key has one. Letters
            // switch from "q" to "Q", while keys like "Enter" keep their label.
            Text(
                if (dispatch.shifted && key.shiftLabel.isNotBlank()) key.shiftLabel else key.label,
                color = contentColor,
                fontSize = fontSize,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/**
 * Holds a mouse button down on the target for as long as the finger stays on this button, and
 * tracks the state locally to colour the button.
 */
@Composable
private fun TouchpadButton(target: SecondaryInputTarget, button: Int, labelRes: Int, modifier: Modifier) {
    val active = remember { mutableStateOf(false) }
    // If the button leaves composition or its target/button changes while pressed, the press
    // coroutine may never reach its release call. This sends the release so the button is not left
    // down.
    DisposableEffect(target, button) {
        onDispose { if (active.value) target.secondaryCursorButton(button, false) }
    }
    val colors = MaterialTheme.colorScheme
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(12.dp))
            .background(if (active.value) colors.primary else colors.surfaceContainerHighest)
            .pointerInput(target, button) {
                // The press sends true and the release sends false, including when the gesture is
                // cancelled.
                detectTapGestures(
                    onPress = {
                        active.value = true
                        target.secondaryCursorButton(button, true)
                        tryAwaitRelease()
                        active.value = false
                        target.secondaryCursorButton(button, false)
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            stringResource(labelRes),
            color = if (active.value) colors.onPrimary else colors.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

@Composable
private fun TouchpadDisabled(modifier: Modifier) {
    // Panel shown in place of the touch surface when the touchpad is turned off.
    Box(
        modifier = modifier.clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.dual_screen_touchpad_disabled), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            Text(
                stringResource(R.string.dual_screen_touchpad_disabled_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Shows the secondary-screen input. The caller owns the selected tab and updates it through
 * onTabSelected. J2ME mode ignores tab, touchpad and sensitivity settings entirely.
 */
@Composable
fun DualScreenInputScreen(
    target: SecondaryInputTarget,
    touchpadEnabled: Boolean,
    sensitivity: Float,
    j2me: Boolean,
    tab: DualScreenInputTab,
    onTabSelected: (DualScreenInputTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // J2ME profiles get only the phone keypad, without tabs.
    if (j2me) {
        // The phone keypad uses the default, smaller key font.
        KeyboardSurface(rows = J2meRows, target = target, modifier = modifier.fillMaxSize().padding(8.dp))
        return
    }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Tabs are drawn in enum declaration order, so the entry's index is the selected tab
        // index.
        PrimaryTabRow(selectedTabIndex = DualScreenInputTab.entries.indexOf(tab)) {
            DualScreenInputTab.entries.forEach { value ->
                Tab(
                    selected = value == tab,
                    onClick = { onTabSelected(value) },
                    text = {
                        Text(
                            stringResource(
                                when (value) {
                                    // This when is an expression, so each new DualScreenInputTab
                                    // entry must be given a label here before the code compiles.
                                    DualScreenInputTab.TOUCHPAD -> R.string.dual_screen_touchpad
                                    DualScreenInputTab.SIMPLE -> R.string.dual_screen_keyboard_simple
                                    DualScreenInputTab.FULL -> R.string.dual_screen_keyboard_full
                                    DualScreenInputTab.NUMPAD -> R.string.dual_screen_keyboard_numpad
                                },
                            ),
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    },
                )
            }
        }
        // weight(1f) gives the active content all the height left below the tab row.
        val contentModifier = Modifier.weight(1f).fillMaxWidth().padding(8.dp)
        when (tab) {
            // With the touchpad disabled, the tab stays selectable but shows an explanation
            // instead of a touch surface.
            DualScreenInputTab.TOUCHPAD -> if (touchpadEnabled) {
                Touchpad(target, sensitivity, contentModifier)
            } else {
                TouchpadDisabled(contentModifier)
            }
            // Each keyboard composable remembers its own dispatcher. Switching tabs removes the
            // old keyboard from composition, which releases its dispatcher.
            DualScreenInputTab.SIMPLE -> SimpleKeyboard(target, contentModifier)
            DualScreenInputTab.FULL -> KeyboardSurface(FullRows, target, contentModifier)
            DualScreenInputTab.NUMPAD -> NumpadKeyboard(target, contentModifier)
        }
    }
}

/**
 * Gives every row equal height and splits each row's width by key weight, with 4 dp gaps. Rows
 * whose weights add up differently still fill the full width.
 */
@Composable
private fun KeyGrid(rows: List<List<Key>>, dispatch: KeyDispatch, modifier: Modifier, fontSize: TextUnit = KeyFontSize) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { key ->
                    KeyButton(key, dispatch, Modifier.weight(key.weight), fontSize)
                }
            }
        }
    }
}

/**
 * One dispatcher serves both grids and the extra column, so held and modifier state is shared
 * across all three. Horizontal space splits 3 : 3 : 1.
 */
@Composable
private fun NumpadKeyboard(target: SecondaryInputTarget, modifier: Modifier) {
    val dispatch = rememberKeyDispatch(target)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        KeyGrid(NavigationRows, dispatch, Modifier.weight(3f).fillMaxHeight(), LargeKeyFontSize)
        KeyGrid(NumpadRows, dispatch, Modifier.weight(3f).fillMaxHeight(), LargeKeyFontSize)
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A spacer of weight 1 plus two keys of weight 2 make five units, one per row of the
            // grids. "+" therefore spans about rows 2–3 and "Enter" rows 4–5.
            Box(modifier = Modifier.weight(1f))
            KeyButton(
                key = key("+", KeyEvent.KEYCODE_NUMPAD_ADD),
                dispatch = dispatch,
                modifier = Modifier.weight(2f),
                fontSize = LargeKeyFontSize,
            )
            KeyButton(
                key = key("Enter", KeyEvent.KEYCODE_NUMPAD_ENTER, accent = true),
                dispatch = dispatch,
                modifier = Modifier.weight(2f),
                fontSize = LargeKeyFontSize,
            )
        }
    }
}

/**
 * The touch surface takes the remaining height above a 56 dp button row. The middle button is a
 * fixed 56 dp square, and the left and right buttons share the rest of the width equally.
 */
@Composable
private fun Touchpad(target: SecondaryInputTarget, sensitivity: Float, modifier: Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        TouchpadSurface(target, sensitivity, Modifier.weight(1f).fillMaxWidth())
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            TouchpadButton(target, MotionEvent.BUTTON_PRIMARY, R.string.dual_screen_left_click, Modifier.weight(1f))
            TouchpadButton(target, MotionEvent.BUTTON_TERTIARY, R.string.dual_screen_middle_click, Modifier.width(56.dp))
            TouchpadButton(target, MotionEvent.BUTTON_SECONDARY, R.string.dual_screen_right_click, Modifier.weight(1f))
        }
    }
}

/**
 * Switches between three key pages through the page-key callback. Page state lives in remember, so
 * it resets to letters when this keyboard leaves composition, for example on a tab change.
 */
@Composable
private fun SimpleKeyboard(target: SecondaryInputTarget, modifier: Modifier) {
    val dispatch = rememberKeyDispatch(target)
    var page by remember { mutableStateOf(0) }
    // Any page other than 1 or 2 falls back to the letter layout.
    val rows = when (page) {
        1 -> SimpleSymbolRows
        2 -> SimpleExtraRows
        else -> SimpleLetterRows
    }
    // pagedDispatch is the same remembered object as dispatch. The callback is reassigned on each
    // recomposition and stores the requested page, which recomposes with the new rows.
    val pagedDispatch = dispatch.also { it.onPage = { nextPage -> page = nextPage } }
    KeyGrid(rows, pagedDispatch, modifier, LargeKeyFontSize)
}

/**
 * Used for the full PC layout and the J2ME keypad, both at the default key font size.
 */
@Composable
private fun KeyboardSurface(rows: List<List<Key>>, target: SecondaryInputTarget, modifier: Modifier) {
    val dispatch = rememberKeyDispatch(target)
    KeyGrid(rows, dispatch, modifier)
}

/**
 * Creates one dispatcher per target. When the target changes or the caller leaves composition,
 * release() is called on the old dispatcher.
 */
@Composable
private fun rememberKeyDispatch(target: SecondaryInputTarget): KeyDispatch {
    val dispatch = remember(target) { KeyDispatch(target) }
    DisposableEffect(dispatch) { onDispose { dispatch.release() } }
    return dispatch
}
/**
 * Longest touch, in milliseconds, that TouchpadSurface still treats as a tap.
 */
private const val TapWindowMillis = 300L
internal const val ShiftLockWindowMillis = 350L
/**
 * Default key font, used by the full and J2ME keyboards.
 */
private val KeyFontSize = 14.sp

/**
 * Turns one-finger drags into relative cursor moves and short, still touches into a left click.
 * Only the first finger down is followed until it lifts.
 */
@Composable
private fun TouchpadSurface(target: SecondaryInputTarget, sensitivity: Float, modifier: Modifier) {
    // Movement below 12 dp in total still counts as a tap.
    val touchSlop = with(LocalDensity.current) { 12.dp.toPx() }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
            .pointerInput(target, sensitivity) {
                awaitPointerEventScope {
                    while (true) {
                        // requireUnconsumed = false starts tracking even if another handler
                        // already consumed the down event.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        var last = down.position
                        var travelled = 0f
                        while (true) {
                            // If the tracked pointer is missing from an event, tracking stops
                            // without a click.
                            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                            if (!change.pressed) {
                                // A short, still touch counts as a left click.
                                if (travelled < touchSlop && change.uptimeMillis - down.uptimeMillis <= TapWindowMillis) {
                                    // A tap is sent as an immediate press and release of the
                                    // primary button.
                                    target.secondaryCursorButton(MotionEvent.BUTTON_PRIMARY, true)
                                    target.secondaryCursorButton(MotionEvent.BUTTON_PRIMARY, false)
                                }
                                break
                            }
                            val delta = change.position - last
                            last = change.position
                            travelled += delta.getDistance()
                            // Each movement is scaled by sensitivity. For example, a 10 px move at
                            // sensitivity 1.5 sends 15.
                            target.secondaryMoveCursor(delta.x * sensitivity, delta.y * sensitivity)
                            // The move is consumed so other pointer handlers do not act on the
                            // drag.
                            change.consume()
                        }
                    }
                }
            },
    )
}
