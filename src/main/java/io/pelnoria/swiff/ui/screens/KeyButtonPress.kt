/*
 * Sends key down on press, awaits release or cancel, then sends key up.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope

private suspend fun keyButtonPress(scope: PressGestureScope, dispatch: KeyDispatch, key: Key) {
    dispatch.down(key)
    scope.tryAwaitRelease()
    dispatch.up(key)
}
