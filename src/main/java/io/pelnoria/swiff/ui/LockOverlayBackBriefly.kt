/*
 * Suspends for 300 ms, then sets the back-lock flag to false to release it.
 */
package io.pelnoria.swiff.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun lockOverlayBackBriefly(backLockedState: MutableState<Boolean>) {
    delay(300)
    backLockedState.value = false
}
