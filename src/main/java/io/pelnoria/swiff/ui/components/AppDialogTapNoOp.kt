package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Tap-consuming handler for AppDialog: taps are detected but do nothing.
 * Kept as a single shared instance.
 */
internal val appDialogTapNoOp: PointerInputEventHandler = { detectTapGestures(onTap = {}) }
