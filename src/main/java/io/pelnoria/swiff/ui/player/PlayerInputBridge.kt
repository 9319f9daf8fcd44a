/*
 * Declares the calls that page script can make into the player: reporting cursor state and content
 * size, and sending typed text or key presses and releases.
 */
package io.pelnoria.swiff.ui.player

import android.webkit.JavascriptInterface

/** JavaScript interface for player input callbacks. */
interface PlayerInputBridge {
    @JavascriptInterface
    fun setCursorState(
        state: String,
        visible: Boolean,
    )

    @JavascriptInterface
    fun setContentSize(
        width: Int,
        height: Int,
    )

    @JavascriptInterface
    fun typeText(text: String)

    @JavascriptInterface
    fun sendKey(
        keyCode: Int,
        down: Boolean,
    )
}
