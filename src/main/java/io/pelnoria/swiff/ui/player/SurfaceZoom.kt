package io.pelnoria.swiff.ui.player

/** Zoom and pan of a surface.
 *
 * Model: content point c maps to surface point `c * scale + offset`. */
data class SurfaceZoom(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
) {
    /**
     * A small margin over 1, so that rounding after zooming back out still counts as inactive.
     */
    val active get() = scale > 1.001f

    /** Maps a surface position back into content space. */
    fun contentX(x: Float) = (x - offsetX) / scale

    fun contentY(y: Float) = (y - offsetY) / scale

    /** Clamps the offsets so the scaled content keeps covering the viewport. */
    fun clamped(width: Int, height: Int): SurfaceZoom = copy(
        offsetX = offsetX.coerceIn(width * (1f - scale), 0f),
        offsetY = offsetY.coerceIn(height * (1f - scale), 0f),
    )

    /** Scales by [factor] anchored at the surface point ([focusX], [focusY]), so that point
     * stays in place, clamped to [MinScale]..[MaxScale]. */
    fun zoomed(factor: Float, width: Int, height: Int, focusX: Float, focusY: Float): SurfaceZoom {
        val next = (scale * factor).coerceIn(MinScale, MaxScale)
        // Ratio of the clamped scale. At MaxScale, further zoom-in gives ratio 1 and leaves the
        // offsets unchanged; scale 4 with factor 2 becomes 5, a ratio of 1.25.
        val ratio = next / scale
        // Keeps the focus point fixed: focus 500, offset 0, scale 1 to 2 gives offset -500.
        // Clamping then bounds the offset to width*(1-scale)..0.
        return SurfaceZoom(
            scale = next,
            offsetX = focusX - (focusX - offsetX) * ratio,
            offsetY = focusY - (focusY - offsetY) * ratio,
        ).clamped(width, height)
    }

    companion object {
        const val MinScale = 1f
        const val MaxScale = 5f
        const val Step = 1.25f
    }
}
