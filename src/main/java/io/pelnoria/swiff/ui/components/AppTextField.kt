package io.pelnoria.swiff.ui.components

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * A text field that works both with touch and with a D-pad remote: while idle it is read-only and an
 * overlay takes focus; a tap or the OK key enters editing, which focuses the editor and shows the
 * software keyboard.
 *
 * - **idle** — the overlay is the field's focus stop and the editor cannot take focus,
 * - **editing** — the editor is focused and the software keyboard is shown,
 * - **BACK from editing** — hides the keyboard and returns focus to the overlay.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    singleLine: Boolean = false,
    minLines: Int = 1,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    textStyle: TextStyle = TextStyle.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // One shape for the background, the focus highlight and the editor outline keeps their corners
    // in line.
    val shape = RoundedCornerShape(16.dp)
    // The field's resting stop while idle; focus returns here when editing ends.
    val fieldFocus = remember { FocusRequester() }
    // Focus target of the editor while editing.
    val editorFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Plain remember, not rememberSaveable, so a recreated screen starts idle again.
    var editing by remember { mutableStateOf(false) }
    // Set by BACK so that focus goes back to the overlay once it is composed again.
    var returnFocus by remember { mutableStateOf(false) }

    // BACK from editing returns to the field's stop instead of going to the enclosing screen.
    BackHandler(editing) {
        editing = false
        keyboard?.hide()
        returnFocus = true
    }

    // Waits one frame after editing starts so the editor can take focus, then shows the keyboard.
    // After BACK it waits one frame so the overlay is composed, then focuses it.
    LaunchedEffect(editing) {
        if (!editing) {
            if (returnFocus && enabled) {
                returnFocus = false
                withFrameNanos { }
                fieldFocus.requestFocus()
            }
            return@LaunchedEffect
        }
        // canFocus is read from editing when the modifier is built, so before the next frame the
        // editor still refuses focus and requestFocus would do nothing.
        withFrameNanos { }
        editorFocus.requestFocus()
        // With no keyboard controller the editor still takes focus; only the keyboard stays
        // hidden.
        keyboard?.show()
    }

    // The overlay is the Box's last child, so it sits above the editor and gets taps and key
    // events first.
    Box(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f), shape)
            .focusHighlight(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // The editor stays read-only while idle, so no text changes before edit mode starts, even
        // if a tap reaches it.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(editorFocus)
                // While idle the editor cannot take focus, so D-pad focus lands on the overlay.
                .focusProperties { canFocus = editing },
            enabled = enabled,
            readOnly = !editing,
            textStyle = textStyle,
            label = label,
            placeholder = placeholder,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            minLines = minLines,
            shape = shape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                errorContainerColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                disabledBorderColor = Color.Transparent,
                errorBorderColor = Color.Transparent,
            ),
        )

        // Idle overlay above the editor: a tap or an OK/Enter key enters edit mode instead of
        // reaching the read-only editor.
        if (!editing && enabled) {
            // Only composed while idle and enabled; when disabled the field has no focus stop and
            // cannot enter editing.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .focusRequester(fieldFocus)
                    .onPreviewKeyEvent { event ->
                        if (event.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                        // Only key-down is acted on; key-up returns false and passes on unhandled.
                        // A held key repeats key-down, which only sets editing to true again.
                        when (event.nativeKeyEvent.keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER,
                            KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_BUTTON_A -> {
                                // Returning true consumes the key, so the read-only editor and
                                // enclosing screen never see it.
                                editing = true
                                true
                            }
                            else -> false
                        }
                    }
                    .clickable { editing = true }
                    .focusable(),
            )
        }
    }
}
