package io.pelnoria.swiff.ui.components

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.material3.LocalContentColor
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import io.pelnoria.swiff.R

/** Horizontal inset of dialog content, shared by every dialog body. */
val dialogPadding = 24.dp

/** Same inset as [dialogPadding]. */
@get:JvmName("getDialogPaddingAlias")
val DialogPadding = dialogPadding

/**
 * True where dialogs cannot open their own window (for example on a secondary display): [AppDialog]
 * then draws itself inline over the current content.
 */
val LocalInlineDialogs = staticCompositionLocalOf { false }

private const val DialogDim = 0.5f

/**
 * The app's dialog: optional icon, title with trailing content and a subtitle, an optional top row,
 * the content and a row of [DialogButton]s. Several parameters carry the names the callers use for
 * the same slot (onDismissRequest, headerIcon, subtitle, buttons, confirmButton).
 */
@Composable
fun AppDialog(
    title: String,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    titleTrailing: (@Composable () -> Unit)? = null,
    description: String = "",
    properties: DialogProperties = DialogProperties(),
    scrollable: Boolean = false,
    fullWidthContent: Boolean = false,
    top: (@Composable RowScope.() -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    onDismissRequest: () -> Unit = onDismiss,
    headerIcon: (@Composable () -> Unit)? = icon,
    subtitle: String = description,
    buttons: (@Composable RowScope.() -> Unit)? = actions,
    confirmButton: (@Composable RowScope.() -> Unit)? = buttons,
    content: @Composable ColumnScope.() -> Unit,
) {
    val card: @Composable (Modifier) -> Unit = { cardModifier ->
        Surface(
            modifier = cardModifier
                .widthIn(min = 280.dp, max = 560.dp)
                .then(if (fullWidthContent) Modifier.fillMaxWidth() else Modifier),
            shape = RoundedCornerShape(28.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
            tonalElevation = 6.dp,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = dialogPadding, end = dialogPadding, top = dialogPadding, bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (headerIcon != null) {
                        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.secondary) {
                            headerIcon()
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.headlineSmall,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        titleTrailing?.invoke()
                    }
                    if (subtitle.isNotBlank()) {
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                if (top != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = dialogPadding, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        content = top,
                    )
                }
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .fillMaxWidth()
                        .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
                    content = content,
                )
                if (confirmButton != null) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = dialogPadding, end = dialogPadding, top = 8.dp, bottom = dialogPadding - 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                        content = confirmButton,
                    )
                } else {
                    Box(Modifier.padding(bottom = dialogPadding - 8.dp))
                }
            }
        }
    }

    if (LocalInlineDialogs.current) {
        // No window of its own: a scrim over the current content; a tap on the scrim dismisses,
        // a tap on the card is consumed.
        BackHandler(enabled = properties.dismissOnBackPress, onBack = onDismissRequest)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = DialogDim))
                .then(
                    if (properties.dismissOnClickOutside) {
                        Modifier.pointerInput(onDismissRequest, appDialogTapDismiss(onDismissRequest))
                    } else {
                        Modifier.pointerInput(Unit, appDialogTapNoOp)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            card(modifier.padding(dialogPadding).pointerInput(Unit, appDialogTapNoOp))
        }
    } else {
        Dialog(onDismissRequest = onDismissRequest, properties = properties) {
            val view = LocalView.current
            DisposableEffect(view) {
                val window = (view.parent as? DialogWindowProvider)?.window
                if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    onDispose { }
                } else {
                    // The dialog draws its own focus highlight; the platform one is switched off
                    // while it is open.
                    val previousFocusHighlight = view.defaultFocusHighlightEnabled
                    val previousDim = window.attributes.dimAmount
                    view.defaultFocusHighlightEnabled = false
                    window.setDimAmount(DialogDim)
                    AppDialogDisposeResult(view, previousFocusHighlight, previousDim, window)
                }
            }
            FocusNavigationGate()
            card(modifier)
        }
    }
}

/**
 * Text button of a dialog's button row. [label] is another name for [text].
 */
@Composable
fun DialogButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String = text,
) {
    TextButton(
        onClick = onClick,
        modifier = modifier.focusHighlight(RoundedCornerShape(20.dp)),
        enabled = enabled,
    ) {
        Text(label)
    }
}

/** [DialogButton] with the click action as trailing lambda. */
@Composable
fun DialogButton(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) = DialogButton(text, onClick, Modifier, enabled)

/**
 * Message dialog with a confirm button and, unless [cancelText] is blank, a cancel button.
 * body and text are other names for [message]; confirmLabel for [confirmText].
 */
@Composable
fun ConfirmationDialog(
    title: String,
    message: String = "",
    onDismiss: () -> Unit = {},
    confirmText: String = "",
    onConfirm: () -> Unit,
    icon: (@Composable () -> Unit)? = null,
    cancelText: String = stringResource(R.string.cancel),
    onCancel: () -> Unit = onDismiss,
    body: String = message,
    text: String = body,
    confirmLabel: String = confirmText,
) {
    AppDialog(
        title = title,
        onDismiss = onDismiss,
        icon = icon,
        actions = {
            if (cancelText.isNotBlank()) DialogButton(cancelText, onCancel)
            DialogButton(confirmLabel.ifBlank { stringResource(R.string.ok) }, onConfirm)
        },
    ) {
        if (text.isNotBlank()) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = dialogPadding, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
