package io.pelnoria.swiff.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import io.pelnoria.swiff.SwiffApplication
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * The AppContainer as SwiffApplication builds it under the real manifest, once the one-time
 * startup work it launched (settings seeding, playlist sync, cleanup) has finished, so a test's
 * own writes don't race it.
 */
fun startedContainer(): AppContainer {
    val container = (ApplicationProvider.getApplicationContext<Application>() as SwiffApplication).container
    runBlocking {
        withTimeout(60_000) { container.applicationScope.coroutineContext.job.children.toList().forEach { it.join() } }
    }
    return container
}

/**
 * An uncompressed one-frame SWF movie: the header, the stage RECT in twips (5-bit field width,
 * then xMin, xMax, yMin, yMax), frame rate 8.8, frame count, then a ShowFrame and an End tag.
 */
fun swfMovie(widthPx: Int = 550, heightPx: Int = 400, fps: Int = 24): ByteArray {
    val nBits = 16
    val bits = StringBuilder(Integer.toBinaryString(nBits).padStart(5, '0'))
    listOf(0, widthPx * 20, 0, heightPx * 20).forEach { bits.append(Integer.toBinaryString(it).padStart(nBits, '0')) }
    while (bits.length % 8 != 0) bits.append('0')
    val body = java.io.ByteArrayOutputStream().apply {
        bits.chunked(8).forEach { write(it.toInt(2)) }
        write(0); write(fps) // frame rate
        write(1); write(0) // frame count
        write(0x40); write(0x00) // ShowFrame
        write(0x00); write(0x00) // End
    }.toByteArray()
    val length = 8 + body.size
    return byteArrayOf(0x46, 0x57, 0x53, 10, length.toByte(), (length shr 8).toByte(), 0, 0) + body
}
