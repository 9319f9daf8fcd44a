package io.pelnoria.swiff.domain

/** Fraction of the available space to fill when sizing the J2ME screen. */
private const val ScreenFraction = 0.25

/**
 * The J2ME screen size for the fullscreen presentation.
 *
 * An explicit resolution wins outright. Any other non-auto spec with a valid
 * width and height is scaled so its longer side fills a quarter of the smaller
 * available dimension, preserving the aspect ratio. Otherwise [size] is kept.
 */
fun j2meScreenSize(
    spec: String,
    availableWidth: Int,
    availableHeight: Int,
    size: J2meScreenSize,
): J2meScreenSize {
    if (!isAutoResolution(spec)) {
        explicitResolution(spec)?.let { return J2meScreenSize(it.width, it.height) }
        val parts = spec.split('x', 'X', '*', ':')
        val mw = parts.getOrNull(0)?.trim()?.toIntOrNull()
        val mh = parts.getOrNull(1)?.trim()?.toIntOrNull()
        if (mw != null && mh != null && mw > 0 && mh > 0) {
            val base = minOf(availableWidth, availableHeight)
            if (base > 0) {
                val scale = base * ScreenFraction / maxOf(mw, mh)
                val w = (mw * scale).toInt().coerceAtLeast(1)
                val h = (mh * scale).toInt().coerceAtLeast(1)
                return J2meScreenSize(w, h)
            }
        }
    }
    return size
}

/** A J2ME screen size in pixels. */
typealias J2meScreenSize = ScreenResolution
