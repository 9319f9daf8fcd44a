/*
 * Turns pointer, wheel, key and text input into JavaScript that WebPlayerBackend evaluates in the
 * page. Cursor and wheel scripts go through send, which queues them for drain to evaluate one per
 * frame and lets a newer move replace a pending one. Key, text, platform-action and focus scripts
 * are evaluated at once, outside that queue. heldButtons carries the pressed-button mask from call
 * to call.
 */
package io.pelnoria.swiff.ui.player

import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import kotlin.collections.ArrayDeque
import org.json.JSONObject

// Mouse/keyboard adapter that drives a web player through injected JavaScript.
class WebInputAdapter(private val backend: WebPlayerBackend) : PlayerInputAdapter {
    // Scripts waiting to be sent, one per displayed frame.
    private val queued = ArrayDeque<String>()

    /**
     * Set from the first send until drain finds the queue empty; while it is set, send only
     * appends.
     */
    private var draining = false
    private var heldButtons = 0
    /**
     * True when the last queued script is a move; it can stay true after drain empties the queue,
     * which is why send also checks isNotEmpty.
     */
    private var queuedMove = false

    /**
     * When idle this starts drain at once, so the first script runs inside this call and each
     * later one runs a frame after the previous.
     */
    private fun send(script: String, move: Boolean) {
        // The newest cursor position is the only useful mouse movement to retain.
        if (move && queuedMove && queued.isNotEmpty()) queued.removeLast()
        queued.addLast(script)
        queuedMove = move
        if (draining) return
        draining = true
        drain()
    }

    private fun drain() {
        val next = queued.removeFirstOrNull()
        if (next == null) {
            draining = false
            queuedMove = false
            return
        }
        backend.evaluateJavascript(next)
        // Send the next queued script on the following frame.
        Choreographer.getInstance().postFrameCallback { drain() }
    }

    override fun hoverDelta(deltaX: Float, deltaY: Float) {
        super.hoverDelta(deltaX, deltaY)
    }

    override fun key(keyCode: Int, down: Boolean, modifiers: KeyModifiers) {
        backend.evaluateJavascript(
            keyEventScript(
                keyCode, down, modifiers.shift, modifiers.ctrl, modifiers.alt, modifiers.meta,
            )
        )
    }

    override fun platformAction(action: String) {
        backend.evaluateJavascript(
            "window.swiffPlatformAction && window.swiffPlatformAction(" + JSONObject.quote(action) + ");"
        )
    }

    override fun text(text: String) {
        // Walks code points rather than chars, so a surrogate pair such as an emoji becomes one
        // keydown and keyup pair; all pairs go out in a single evaluation.
        val script = buildString {
            var index = 0
            while (index < text.length) {
                val codePoint = Character.codePointAt(text, index)
                index += Character.charCount(codePoint)
                val value = String(Character.toChars(codePoint))
                append(literalKeyScript(value, true)).append(literalKeyScript(value, false))
            }
        }
        if (script.isNotEmpty()) backend.evaluateJavascript(script)
    }

    override fun click(x: Float, y: Float, button: Int) {
        mouseButton(x, y, button, true, SystemClock.uptimeMillis())
        mouseButton(x, y, button, false, SystemClock.uptimeMillis())
    }

    override fun hover(x: Float, y: Float) {
        send(cursorScript("move", x, y, 0, heldButtons), true)
    }

    override fun wheel(x: Float, y: Float, dx: Float, dy: Float) {
        if (dx == 0f && dy == 0f) return
        // Deltas are negated, doubled and truncated, with y before x: dy = 1.5 is sent as -3.
        val script = "window.swiffCursor&&window.swiffCursor.wheel(${x.toInt()},${y.toInt()}," +
            "${(-dy * 2f).toInt()},${(-dx * 2f).toInt()});"
        send(script, false)
    }

    override fun mouseButton(
        x: Float,
        y: Float,
        button: Int,
        pressed: Boolean,
        timeMillis: Long,
    ) {
        val previous = heldButtons
        heldButtons = if (pressed) previous or button else previous and button.inv()
        if (pressed) {
            // The move carries the old mask, so the pointer reaches x,y first; example: with
            // primary held (1), pressing secondary (2) sends a move with flags 1, then down with
            // button 2 and flags 3.
            send(cursorScript("move", x, y, 0, previous), true)
        }
        send(cursorScript(if (pressed) "down" else "up", x, y, button, heldButtons), false)
        // Focus is evaluated directly, so it can reach the page before down or up scripts still in
        // the queue.
        if (!pressed && heldButtons == 0) {
            focusPlayer(backend)
        }
    }

    private fun cursorScript(
        action: String,
        x: Float,
        y: Float,
        button: Int,
        buttons: Int,
    ): String {
        // Maps to the DOM button index (0 main, 1 middle, 2 secondary) and the DOM buttons bitmask
        // (1, 2, 4); other Android button bits are dropped.
        val normalizedButton = when (button) {
            MotionEvent.BUTTON_TERTIARY -> 1
            MotionEvent.BUTTON_SECONDARY -> 2
            else -> 0
        }
        var flags = 0
        if ((buttons and MotionEvent.BUTTON_PRIMARY) != 0) flags = flags or 1
        if ((buttons and MotionEvent.BUTTON_SECONDARY) != 0) flags = flags or 2
        if ((buttons and MotionEvent.BUTTON_TERTIARY) != 0) flags = flags or 4
        return "window.swiffCursor&&window.swiffCursor.$action(" +
            "${x.toInt()},${y.toInt()},$normalizedButton,$flags);"
    }

    override fun focus() {
        focusPlayer(backend)
    }
}
