/*
 * Picks a display size for the Wine runtime from a resolution spec and a maximum area. Auto specs
 * take the real work area unchanged, else the nominal screen shrunk by fittedScreenSize, else the
 * maximum area itself; parseable sizes are then made to fit that area.
 */
package io.pelnoria.swiff.domain

/** Common desktop display size. */
val commonDesktopScreenSize = LinuxScreenSize(width = 1366, height = 768)

/**
 * Shrinks a size to fit within the bounds by one aspect-preserving factor and never enlarges it;
 * for example 2000x1000 into 1000x800 gives scale 0.5 and 1000x500.
 */
fun fittedScreenSize(
    size: LinuxScreenSize,
    maxWidth: Int,
    maxHeight: Int,
): LinuxScreenSize {
    // Non-positive bounds become 1, so the result is always at least 1x1.
    val width = maxWidth.coerceAtLeast(1)
    val height = maxHeight.coerceAtLeast(1)
    if (size.width <= width && size.height <= height) return size
    val scale = minOf(width / size.width.toDouble(), height / size.height.toDouble())
    return LinuxScreenSize(
        width = (size.width * scale).toInt().coerceIn(1, width),
        height = (size.height * scale).toInt().coerceIn(1, height),
    )
}

/** Pick the screen size for a resolution spec within the available area. */
fun linuxScreenSize(
    spec: String,
    maxWidth: Int,
    maxHeight: Int,
    actualWorkArea: LinuxScreenSize? = null,
    nominalScreen: LinuxScreenSize? = null,
): LinuxScreenSize {
    val fallback = LinuxScreenSize(maxWidth.coerceAtLeast(1), maxHeight.coerceAtLeast(1))
    if (isAutoResolution(spec)) {
        actualWorkArea?.takeIf { it.width > 0 && it.height > 0 }
            ?.let { return LinuxScreenSize(it.width, it.height) }
        nominalScreen?.takeIf { it.width > 0 && it.height > 0 }
            ?.let { return fittedScreenSize(it, fallback.width, fallback.height) }
        return fallback
    }
    explicitResolution(spec)?.let { return fittedScreenSize(it, fallback.width, fallback.height) }
    // Reached when explicitResolution rejects the spec, such as one with three parts like
    // 800x600x32, whose first two numbers are then used.
    val parts = spec.split('x', 'X', '*', ':')
    val sw = parts.getOrNull(0)?.trim()?.toIntOrNull()
    val sh = parts.getOrNull(1)?.trim()?.toIntOrNull()
    if (sw == null || sh == null || sw <= 0 || sh <= 0) return fallback
    // Scale the requested size to the available area, keeping its aspect ratio.
    val original = LinuxScreenSize(sw, sh)
    // Unlike fittedScreenSize this also enlarges: 800x600 in 1280x720 gives scale min(1.6, 1.2) =
    // 1.2 and so 960x720.
    val scale = minOf(fallback.width.toDouble() / original.width, fallback.height.toDouble() / original.height)
    val w = (original.width * scale).toInt().coerceIn(1, fallback.width)
    val h = (original.height * scale).toInt().coerceIn(1, fallback.height)
    return LinuxScreenSize(w, h)
}

/** A display size in pixels for the Linux (Wine) runtime. */
typealias LinuxScreenSize = ScreenResolution
