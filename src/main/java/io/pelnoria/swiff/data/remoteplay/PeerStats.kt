/*
 * Holds one peer's round trip, loss and per-stage timings, and renders them as a single key=value
 * text line through breakdown.
 */
package io.pelnoria.swiff.data.remoteplay

/** Round trip, loss and per-stage timings of a peer's stream. */
class PeerStats(
    val rttMillis: Long,
    val lossPercent: Double,
    val encodeMillis: Double = 0.0,
    val pacerMillis: Double = 0.0,
    val jitterBufferMillis: Double = 0.0,
    val decodeMillis: Double = 0.0,
    val processingMillis: Double = 0.0,
    val limitation: String = "",
) {
    /**
     * Timings are rounded to whole numbers by %.0f, so encodeMillis 3.6 prints encode=4, and a
     * blank limitation prints as limited=none.
     */
    val breakdown: String
        get() = "rtt=%d encode=%.0f pacer=%.0f jitter=%.0f decode=%.0f processing=%.0f limited=%s".format(
            rttMillis,
            encodeMillis,
            pacerMillis,
            jitterBufferMillis,
            decodeMillis,
            processingMillis,
            limitation.ifBlank { "none" },
        )
}
