package io.pelnoria.swiff.data.remoteplay

/**
 * Capture/encode dimensions for a viewport: scales it down (never up) to fit the profile's
 * long/short-side ceiling ("low" 864×480, "high" 1920×1080, otherwise 1280×720), preserving
 * its orientation, then aligns each side with [alignToBlock].
 */
fun streamDimensions(viewportWidth: Int, viewportHeight: Int, profile: String): Pair<Int, Int> {
    // The 16-pixel floor keeps both divisors positive for zero or negative viewports.
    val vw = viewportWidth.coerceAtLeast(16)
    val vh = viewportHeight.coerceAtLeast(16)
    val (maxLong, maxShort) = when (profile) {
        "high" -> 1920 to 1080
        "low" -> 864 to 480
        else -> 1280 to 720
    }
    // Example, default profile, 2560×1440: min(1280/2560, 720/1440) = 0.5 gives 1280×720; the 1.0
    // cap prevents upscaling.
    val scale = minOf(
        1.0, minOf(maxLong.toDouble() / maxOf(vw, vh), maxShort.toDouble() / minOf(vw, vh)),
    )
    return alignToBlock((vw * scale).toInt()) to alignToBlock((vh * scale).toInt())
}
