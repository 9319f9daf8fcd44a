package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/** A receiver scope that [awaitPointerEvent] can be called from. */
interface AwaitPointerEventScope : Density {

    /**
     * A plain property, so reading it never suspends; awaitPointerEvent is the suspending way to
     * get a later event.
     */
    val currentEvent: PointerEvent

    /**
     * Whole-unit IntSize, while extendedTouchPadding below is a float Size, so combining them
     * needs a conversion.
     */
    val size: IntSize

    /** The [ViewConfiguration] for this scope. */
    val viewConfiguration: ViewConfiguration

    /**
     * The amount of additional space around an Entity that should be taken into consideration when
     * searching if an entity has received an event.
     *
     * By default this is set to Size.Zero.
     */
    val extendedTouchPadding: Size
        get() = Size.Zero

    /**
     * Await for the next [PointerEvent] that is a pass of [pass].
     *
     * @param pass The [PointerEventPass] that we want to await an event for.
     */
    suspend fun awaitPointerEvent(pass: PointerEventPass = PointerEventPass.Main): PointerEvent

    /**
     * Runs the given [block] with a maximum [timeMillis] time-out. This default implementation
     * simply runs [block] and returns its result.
     */
    suspend fun <T> withTimeout(
        timeMillis: Long,
        block: suspend AwaitPointerEventScope.() -> T
    ): T = block()

    /**
     * Runs the given [block] with a maximum [timeMillis] time-out, returning null on time-out.
     * This default implementation simply runs [block] and returns its result.
     */
    suspend fun <T> withTimeoutOrNull(
        timeMillis: Long,
        block: suspend AwaitPointerEventScope.() -> T
    ): T? = block()
}
