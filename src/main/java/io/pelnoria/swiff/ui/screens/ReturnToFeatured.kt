package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun returnToFeatured(
    listState: LazyListState,
    featuredFocus: FocusRequester,
) {
    // Suspends until the scroll ends, so index 0 is back in view before the frame wait.
    listState.animateScrollToItem(0)
    // Wait one frame so the featured item is laid out before focusing it.
    withFrameNanos { }
    featuredFocus.requestFocus()
}
