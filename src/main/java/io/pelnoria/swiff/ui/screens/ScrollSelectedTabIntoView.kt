/*
 * Scrolls a tab into view only when it is selected, suspending until the next frame before calling
 * bringIntoView.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.withFrameNanos

private suspend fun scrollSelectedTabIntoView(
    selected: Boolean,
    bringIntoViewRequester: BringIntoViewRequester,
) {
    if (!selected) return
    withFrameNanos { }   // wait one frame before scrolling
    bringIntoViewRequester.bringIntoView()
}
