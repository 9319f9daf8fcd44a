/*
 * Downloads the Windows Flash Player projector with OkHttp into the given file. The body is read
 * through a counting wrapper that reports progress, and the same bytes feed a SHA-256 digest as
 * they are written. After the copy, the hex digest is compared with
 * FlashProjector.SUPPORTED_SHA256, and the file is deleted on a mismatch, so any file left behind
 * has passed that check. The call uses execute, so it blocks until the transfer ends.
 */
package io.pelnoria.swiff.linux

import java.io.BufferedOutputStream
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.security.MessageDigest

import okhttp3.OkHttpClient
import okhttp3.Request

object FlashPlayerSource {
    private const val ARCHIVE_URL =
        "https://github.com/archive-owner/adobeflash-archive/blob/master/windows10_windows8/flashplayer_32_sa.exe?raw=true"

    fun download(client: OkHttpClient, file: File, onProgress: (Long, Long) -> Unit) {
        client.newCall(Request.Builder().url(ARCHIVE_URL).build()).execute().use { response ->
            check(response.isSuccessful) { "The download failed with HTTP ${response.code}" }
            val body = checkNotNull(response.body) { "The download returned no content" }
            val size = body.contentLength()
            // Rejects an unknown length, which contentLength reports as -1, and anything above 100
            // MiB (104,857,600 bytes), so the progress total is always a known positive size.
            check(size in 1L..100L * 1024 * 1024) { "The download has an invalid size" }
            val digest = MessageDigest.getInstance("SHA-256")
            val input = CountingStream(body.byteStream(), body.contentLength(), onProgress)
            // Parent directories must exist before outputStream can create the file.
            file.parentFile?.mkdirs()
            file.delete()
            input.use { source ->
                BufferedOutputStream(file.outputStream()).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val count = source.read(buffer)
                        if (count == -1) break
                        // The digest and the file are fed from the same buffer slice, so the hash
                        // covers exactly the bytes written.
                        digest.update(buffer, 0, count)
                        output.write(buffer, 0, count)
                    }
                }
            }
            // Each byte becomes two lowercase hex digits, for example 0x0A becomes "0a", which
            // gives a 64-character string in the same form as the stored constant.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (actual != FlashProjector.SUPPORTED_SHA256) {
                file.delete()
                error("The downloaded Flash Player does not match the expected checksum")
            }
        }
    }

    /**
     * Passes bytes through unchanged and calls onProgress with the running byte count and the
     * fixed total after each read that returns data.
     */
    class CountingStream(
        stream: InputStream,
        private val total: Long,
        private val onProgress: (Long, Long) -> Unit,
    ) : FilterInputStream(stream) {
        private var read = 0L

        override fun read(): Int {
            val value = super.read()
            if (value != -1) advance(1)
            return value
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            val count = super.read(buffer, offset, length)
            // Only positive counts advance, so -1 at end of stream and 0 leave the tally
            // unchanged.
            if (count > 0) advance(count.toLong())
            return count
        }

        private fun advance(count: Long) {
            read += count
            onProgress(read, total)
        }
    }
}
