package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Tap-to-dismiss handler for AppDialog: any tap calls [onDismiss].
 */
internal fun appDialogTapDismiss(onDismiss: () -> Unit): PointerInputEventHandler =
    { detectTapGestures(onTap = { onDismiss() }) }
