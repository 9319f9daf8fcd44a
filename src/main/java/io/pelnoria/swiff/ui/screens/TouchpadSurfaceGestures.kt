/*
 * Turns raw pointer events into cursor moves, two-finger scrolls and finger-count taps sent to the
 * target. A single endless loop tracks the peak finger count, the last centroid and the touch's
 * start point and time across events. When all fingers lift, a short touch that never left the
 * slop counts as a tap.
 */
package io.pelnoria.swiff.ui.screens

import android.os.SystemClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs
import kotlin.math.max

internal suspend fun AwaitPointerEventScope.touchpadSurfaceGestures(
    target: SecondaryInputTarget,
    sensitivity: Float,
    slop: Float,
) {
    // Peak finger count of the current touch; zero means no touch is in progress.
    var maxFingers = 0
    var movedTotal = false
    var lastPosition = Offset.Zero
    var tapStart = Offset.Zero
    var tapStartTime = 0L
    while (true) {
        val event = awaitPointerEvent()
        // Every change is consumed, so other pointer handlers see these events as already handled.
        event.changes.forEach { it.consume() }
        val pressed = event.changes.filter { it.pressed }
        if (pressed.isEmpty()) {
            // A short touch without movement is a tap, keyed by the number of fingers used
            if (maxFingers > 0 && !movedTotal && SystemClock.uptimeMillis() - tapStartTime < 300L) {
                // One finger sends 1, two send 2, and three or more send 4.
                val gesture = when (maxFingers) {
                    1 -> 1
                    2 -> 2
                    else -> 4
                }
                target.secondaryTapCursor(gesture)
            }
            maxFingers = 0
            movedTotal = false
            continue
        }
        // Averages the pressed positions: fingers at (0,0) and (10,20) give (5,10).
        val centroid = pressed.fold(Offset.Zero) { acc, change -> acc + change.position } / pressed.size.toFloat()
        when {
            maxFingers == 0 -> {
                maxFingers = pressed.size
                lastPosition = centroid
                tapStart = centroid
                tapStartTime = SystemClock.uptimeMillis()
                movedTotal = false
            }
            // When the finger count changes, the reference point is reset, so the jump in the
            // centroid is not sent as movement.
            pressed.size != maxFingers -> {
                maxFingers = max(maxFingers, pressed.size)
                lastPosition = centroid
            }
            else -> {
                val delta = centroid - lastPosition
                when {
                    pressed.size >= 2 -> {
                        // If neither axis moved more than one pixel, lastPosition stays put, so
                        // small steps add up until they pass the threshold.
                        if (abs(delta.x) > 1f || abs(delta.y) > 1f) {
                            target.secondaryScrollCursor(delta.x, delta.y)
                            lastPosition = centroid
                            movedTotal = true
                        }
                    }
                    else -> {
                        target.secondaryMoveCursor(delta.x * sensitivity, delta.y * sensitivity)
                        if (abs(centroid.x - tapStart.x) > slop || abs(centroid.y - tapStart.y) > slop) {
                            movedTotal = true
                        }
                        lastPosition = centroid
                    }
                }
            }
        }
    }
}
