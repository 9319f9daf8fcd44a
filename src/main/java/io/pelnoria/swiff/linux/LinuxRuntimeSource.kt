/*
 * Resolves the rootfs release for this device's architecture and streams its package to a
 * caller-supplied consumer instead of a file. The chain is body, then DigestInputStream, then
 * CountingStream, then NonClosingStream. Every byte the consumer reads therefore feeds both the
 * SHA-256 and a DOWNLOADING progress report. Once the consumer returns, drain reads whatever it
 * left, so the digest covers the whole body before the comparison.
 */
package io.pelnoria.swiff.linux

import android.content.Context

import io.pelnoria.swiff.data.repository.LinuxInstallStage
import io.pelnoria.swiff.domain.DeviceArchitecture

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.io.use

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException

/** Fetch the runtime release for this device's rootfs architecture. */
object LinuxRuntimeSource {
    /**
     * The manifest key is "rootfs-" followed by DeviceArchitecture.rootfsArch. Like every
     * RuntimeManifest.latest call, this reloads the manifest over the network.
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun latest(context: Context, client: OkHttpClient): LinuxRuntimeRelease =
        RuntimeManifest.latest(client, "rootfs-${DeviceArchitecture.rootfsArch}")

    /**
     * Stream the package to [consume] in bounded memory and check its checksum
     * afterwards. The consumer sees the data before the check, so a checksum
     * mismatch must be treated as fatal by the caller.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    suspend fun consume(
        context: Context,
        client: OkHttpClient,
        release: LinuxRuntimeRelease,
        onProgress: (LinuxInstallStage, Long, Long) -> Unit,
        consume: (InputStream) -> Unit,
    ) {
        client.newCall(Request.Builder().url(release.url).build()).execute().use { response ->
            check(response.isSuccessful) {
                "The Flash Player runtime download failed with HTTP ${response.code}"
            }
            val body = checkNotNull(response.body) {
                "The Flash Player runtime download returned no content"
            }
            val digest = MessageDigest.getInstance("SHA-256")
            // Unlike LegacyWebSource.download, the length is not validated here. A -1 for an
            // unknown length goes straight to progress as the total.
            val length = body.contentLength()
            CountingStream(DigestInputStream(body.byteStream(), digest), length) { read, total ->
                onProgress(LinuxInstallStage.DOWNLOADING, read, total)
            }.use { input ->
                consume(NonClosingStream(input))
                // A consumer that stops early, for example at an archive's end marker, would leave
                // bytes unhashed. That would make the digest differ from release.sha256.
                drain(input)
            }
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            check(actual == release.sha256) {
                "The Flash Player runtime does not match the expected checksum: " +
                    "got $actual, expected ${release.sha256}, $length bytes"
            }
        }
    }

    /**
     * Reads in 64 KiB chunks until end of stream and discards the data. Only the digest and the
     * progress callback see these bytes.
     */
    private fun drain(stream: InputStream) {
        val buffer = ByteArray(64 * 1024)
        while (stream.read(buffer) != -1) Unit
    }

    class NonClosingStream(stream: InputStream) : FilterInputStream(stream) {
        override fun close() = Unit
    }

    const val AVAILABLE = true

    /** Pinned SHA-256 of the runtime package, if any. */
    val PINNED_SHA256: String? = null

    class CountingStream(
        stream: InputStream,
        private val total: Long,
        private val onProgress: (Long, Long) -> Unit,
    ) : FilterInputStream(stream) {
        private var bytesRead = 0L

        override fun read(): Int = super.read().also { if (it != -1) advance(1) }

        override fun read(bytes: ByteArray, offset: Int, length: Int): Int =
            super.read(bytes, offset, length).also { if (it > 0) advance(it.toLong()) }

        private fun advance(count: Long) {
            bytesRead += count
            onProgress(bytesRead, total)
        }
    }
}
