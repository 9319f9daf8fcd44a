package io.pelnoria.swiff.data.remoteplay

const val ChannelControl = 1

const val ChannelInput = 2

const val ChannelAudio = 3

private const val LowLatencyFieldTrials =
    "WebRTC-ForcePlayoutDelay/min_ms:0,max_ms:0/WebRTC-ForceSendPlayoutDelay/min_ms:0,max_ms:0/"

/**
 * In bits per second (128 kbps). It is written only into fmtp lines that this code creates or
 * extends.
 */
private const val OpusBitrate = 128_000

/**
 * Habilita stereo en Opus en el SDP con un objetivo de bitrate fijo. Si la línea fmtp ya declara stereo, el SDP
 * se devuelve sin cambios.
 */
fun enableOpusStereo(sdp: String): String {
    // SDP lines end in CRLF. With LF-only input the rtpmap regex finds nothing, so the SDP comes
    // back unchanged.
    val lines = sdp.split("\r\n")
    // Uses only the first two-channel 48 kHz Opus rtpmap. Without one, nothing changes.
    val opusPayload = lines.firstNotNullOfOrNull { line ->
        Regex("^a=rtpmap:(\\d+) opus/48000/2$", RegexOption.IGNORE_CASE).find(line)?.groupValues?.get(1)
    } ?: return sdp
    val fmtpIndex = lines.indexOfFirst { it.startsWith("a=fmtp:$opusPayload ") }
    val mutable = lines.toMutableList()
    if (fmtpIndex < 0) {
        val rtpmapIndex = lines.indexOfFirst { it.startsWith("a=rtpmap:$opusPayload ") }
        // The rtpmap line always exists here, so the new fmtp line goes directly after it.
        mutable.add(rtpmapIndex + 1, "a=fmtp:$opusPayload stereo=1;sprop-stereo=1;maxaveragebitrate=$OpusBitrate")
    } else {
        // Any "stereo=" match, including sprop-stereo= or stereo=0, leaves the SDP untouched.
        if (mutable[fmtpIndex].contains("stereo=")) return sdp
        mutable[fmtpIndex] = "${mutable[fmtpIndex]};stereo=1;sprop-stereo=1;maxaveragebitrate=$OpusBitrate"
    }
    return mutable.joinToString("\r\n")
}

/** Prefiere un [codec] de vídeo sobre los demás (p. ej. "H264"): reordena la línea m=video para que sus payloads
 * vayan primero. No-op si ese codec no se anuncia o la línea m=video no es válida. */
fun preferVideoCodec(sdp: String, codec: String): String {
    val lines = sdp.split("\r\n")
    val videoIndex = lines.indexOfFirst { it.startsWith("m=video ") }
    if (videoIndex < 0) return sdp
    val parts = lines[videoIndex].split(" ")
    if (parts.size < 4) return sdp
    val payloads = parts.drop(3)
    if (payloads.any { it.toIntOrNull() == null }) return sdp
    // The video section runs until the next m= line.
    val section = lines.drop(videoIndex + 1).takeWhile { !it.startsWith("m=") }
    val regex = Regex("^a=rtpmap:(\\d+) ${Regex.escape(codec)}/", RegexOption.IGNORE_CASE)
    val preferred = section.mapNotNull { regex.find(it)?.groupValues?.get(1) }
        .filter { it in payloads }.distinct()
    if (preferred.isEmpty()) return sdp
    val header = parts.take(3)
    val rest = parts.drop(3).filter { it !in preferred }
    val mutable = lines.toMutableList()
    mutable[videoIndex] = (header + preferred + rest).joinToString(" ")
    return mutable.joinToString("\r\n")
}

/** Retoques SDP: prefiere H.264 para vídeo y habilita stereo en Opus. */
fun tuneMedia(sdp: String): String = enableOpusStereo(preferVideoCodec(sdp, "H264"))
