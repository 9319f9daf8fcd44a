package io.pelnoria.swiff.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import kotlinx.coroutines.launch

/*
 * Focus memory for the Lazy* containers.
 *
 * [focusRestorer] supplies D-pad entry / restore from elsewhere; [lazyFocusKeys]
 * intercepts D-pad presses in `onPreviewKeyEvent`, works out the next index from
 * [LazyFocusController.focusedIndex] and the column count, and hands it to
 * [LazyFocusEffect] as the pending index, which scrolls and requests focus.
 */
@Composable
public fun rememberLazyFocusController(): LazyFocusController = remember { LazyFocusController() }

public fun Modifier.lazyFocusRestorer(controller: LazyFocusController): Modifier =
  focusRestorer(controller.firstItem)

/* Moves focus by D-pad within a list or grid of [count] items laid out in
   [columns] columns. With [horizontal], up/down move within a column and
   left/right move by a whole column. [onLeaveTop] runs when Up is pressed
   on the first row of a vertical container. */
public fun Modifier.lazyFocusKeys(
  controller: LazyFocusController,
  count: Int,
  columns: () -> Int,
  horizontal: Boolean = false,
  onLeaveTop: (() -> Unit)? = null,
): Modifier = onPreviewKeyEvent { event ->
  val nativeEvent = event.nativeKeyEvent
  // Key-up events are never consumed.
  if (nativeEvent.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
  val focused = controller.focusedIndex
  // Unknown or stale focus falls back to default handling.
  if (focused < 0 || focused >= count) return@onPreviewKeyEvent false
  // Kept at least 1 so the modulo below never divides by zero.
  val cols = columns().coerceAtLeast(1)
  val column = focused % cols
  val keyCode = nativeEvent.keyCode
  val target = if (horizontal) {
    when (keyCode) {
      KeyEvent.KEYCODE_DPAD_UP -> if (column > 0) focused - 1 else -1
      KeyEvent.KEYCODE_DPAD_DOWN -> if (column < cols - 1 && focused + 1 < count) focused + 1 else -1
      KeyEvent.KEYCODE_DPAD_LEFT -> focused - cols
      KeyEvent.KEYCODE_DPAD_RIGHT -> if (focused + cols < count) focused + cols else -1
      else -> return@onPreviewKeyEvent false
    }
  } else {
    when (keyCode) {
      // On the first row this goes negative, e.g. cols 3, focused 1 gives -2.
      KeyEvent.KEYCODE_DPAD_UP -> focused - cols
      // With count 10, cols 3 and focused 8, 11 is out of range, so Down from a short last row
      // does not move.
      KeyEvent.KEYCODE_DPAD_DOWN -> if (focused + cols < count) focused + cols else -1
      KeyEvent.KEYCODE_DPAD_LEFT -> if (column > 0) focused - 1 else -1
      KeyEvent.KEYCODE_DPAD_RIGHT -> if (column < cols - 1 && focused + 1 < count) focused + 1 else -1
      else -> return@onPreviewKeyEvent false
    }
  }
  // A -1 target is left unconsumed so default focus search handles the edge, except vertical Up
  // when onLeaveTop is set.
  if (target < 0) {
    if (onLeaveTop != null && !horizontal && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
      onLeaveTop()
      return@onPreviewKeyEvent true
    }
    return@onPreviewKeyEvent false
  }
  // The key is consumed here; the focus move itself happens later in LazyFocusEffect.
  controller.pendingIndex = target
  true
}

/* Returns a callback that scrolls to the top, runs [onLeave], then moves
   focus up out of the container. */
@Composable
public fun rememberLeaveTop(onLeave: () -> Unit, scrollToTop: suspend () -> Unit): () -> Unit {
  val scope = rememberCoroutineScope()
  val focusManager = LocalFocusManager.current
  return remember(scope, scrollToTop, onLeave, focusManager) {
    {
      scope.launch {
        scrollToTop()
        onLeave()
        /*
         * One idle frame before moving with the same directional semantics a
         * D-pad press uses.
         */
        withFrameNanos { }
        focusManager.moveFocus(FocusDirection.Up)
      }
    }
  }
}

/* Scrolls to [index]; with [alignEnd] the item is placed at the viewport's end,
   using the size of the last visible item. */
public suspend fun focusScroll(
  state: LazyListState,
  index: Int,
  alignEnd: Boolean,
) {
  val info = state.layoutInfo
  val last = info.visibleItemsInfo.lastOrNull()?.size ?: 0
  val viewport = info.viewportEndOffset - info.viewportStartOffset
  // Negative offset puts the item's end at the viewport's end, e.g. viewport 1000, last 200 gives
  // -800. This assumes the target has the last visible item's size.
  val offset = if (alignEnd && last > 0) -(viewport - last).coerceAtLeast(0) else 0
  state.animateScrollToItem(index, offset)
}

public suspend fun focusScroll(
  state: LazyGridState,
  index: Int,
  alignEnd: Boolean,
) {
  val info = state.layoutInfo
  val last = info.visibleItemsInfo.lastOrNull()?.size?.height ?: 0
  val viewport = info.viewportEndOffset - info.viewportStartOffset
  val offset = if (alignEnd && last > 0) -(viewport - last).coerceAtLeast(0) else 0
  state.animateScrollToItem(index, offset)
}

/* Receiver forms of [focusScroll]. */
@JvmName("focusScrollList")
public suspend fun LazyListState.focusScroll(index: Int, alignEnd: Boolean): Unit = focusScroll(this, index, alignEnd)

@JvmName("focusScrollGrid")
public suspend fun LazyGridState.focusScroll(index: Int, alignEnd: Boolean): Unit = focusScroll(this, index, alignEnd)

/* Consumes the controller's pending index: scrolls it into view if needed,
   requests focus on it once per frame, and resets the pending index. */
@Composable
public fun LazyFocusEffect(
  controller: LazyFocusController,
  isVisible: (Int) -> Boolean,
  scrollTo: suspend (index: Int, forward: Boolean) -> Unit,
) {
  val scope = rememberCoroutineScope()
  // Reset to -1 restarts this effect, which then exits at the check below.
  LaunchedEffect(controller.pendingIndex) {
    val index = controller.pendingIndex
    if (index < 0) return@LaunchedEffect
    /* Scroll an off-screen target into view in its own coroutine so the
       focus requests below run alongside the scroll. */
    if (!isVisible(index)) {
      // Launched in the composable's scope rather than the effect's, so the scroll keeps running
      // after a successful request sets pendingIndex to -1 and restarts this effect. The second
      // argument is true when the target lies after the focused index.
      scope.launch { scrollTo(index, index > controller.focusedIndex) }
    }
    /* Retry once per frame; give up after 72 frames so an orphaned target
       doesn't keep the request pending. */
    repeat(72) {
      withFrameNanos { }
      if (controller.requester.requestFocus()) {
        controller.pendingIndex = -1
        return@LaunchedEffect
      }
    }
    // No request succeeded within 72 frames.
    controller.pendingIndex = -1
  }
}
