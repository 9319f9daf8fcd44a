package io.pelnoria.swiff.ui.player

/**
 * Synthetic input a player backend accepts from on-screen controls, gamepad layouts, the soft
 * keyboard and remote-play guests. Coordinates are in the backend view's pixels; buttons are
 * MotionEvent button flags.
 */
interface PlayerInputAdapter {
    fun key(keyCode: Int, down: Boolean, modifiers: KeyModifiers)

    fun text(text: String)

    fun click(x: Float, y: Float, button: Int)

    fun hover(x: Float, y: Float)

    /** Relative pointer motion; backends without a relative mouse ignore it. */
    fun hoverDelta(deltaX: Float, deltaY: Float) = Unit

    fun wheel(x: Float, y: Float, deltaX: Float, deltaY: Float)

    fun mouseButton(x: Float, y: Float, button: Int, pressed: Boolean, eventTime: Long)

    /** A named platform action such as "midlet_menu"; unknown actions are ignored. */
    fun platformAction(action: String) = Unit

    fun focus()
}
