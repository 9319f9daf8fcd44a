package io.pelnoria.swiff.data.remoteplay

import android.app.ActivityManager
import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build

private const val LowCoreCount = 6
private const val LowMemoryBytes = 4_294_967_296L // 4 GB

/**
 * True when this device can't carry a hosted room without visibly harming its own game: hosting
 * spends CPU/GPU on capture + encode work. Deliberately structural (system signals, not a device
 * database) — cheap, offline, and generous to devices it can't classify.
 */
fun deviceStrainsHosting(context: Context): Boolean {
    val activityManager = context.getSystemService(ActivityManager::class.java)
    if (activityManager?.isLowRamDevice == true) return true
    if (Runtime.getRuntime().availableProcessors() < LowCoreCount) return true
    val memInfo = ActivityManager.MemoryInfo().also { activityManager?.getMemoryInfo(it) }
    // A totalMem of 0, which is what remains when no ActivityManager filled it in, falls outside
    // this range and does not count as low memory.
    if (memInfo.totalMem in 1L..<LowMemoryBytes) return true
    // Without a hardware encoder, encoding falls back to software AVC.
    return !hasHardwareVideoEncoder()
}

/** Whether the AVC encoder this device picks for a 640x480 stream is hardware-accelerated. */
private fun hasHardwareVideoEncoder(): Boolean {
    val format = MediaFormat.createVideoFormat("video/avc", 640, 480)
    // If no AVC encoder is found, or the lookup throws, the device counts as lacking a hardware
    // encoder.
    val encoderName =
        runCatching { MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format) }
            .getOrNull() ?: return false
    // isHardwareAccelerated exists only from API 29.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        runCatching {
                MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { it.name == encoderName }?.isHardwareAccelerated
            }
            .getOrNull() == true
    } else {
        // Before API 29: software AVC encoders use the "OMX.google." prefix.
        !encoderName.startsWith("OMX.google.")
    }
}
