/*
 * Maps each legacy web component to a manifest source key, looks up that source's newest release
 * through RuntimeManifest, and downloads the package to a file while hashing it. Call release
 * first to get the LinuxRuntimeRelease that download takes. During download the response body
 * passes through a DigestInputStream feeding SHA-256 and then through CountingStream, which
 * reports progress. The digest is compared only after the whole body has been copied. On a
 * mismatch, the file is already fully written when the check throws.
 */
package io.pelnoria.swiff.linux

import java.io.File
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.io.copyTo
import kotlin.io.use

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException

/** Support packs for legacy web components, listed in the runtime manifest. */
object LegacyWebSource {
    /**
     * FLASH_PLUGIN and FLASH_PLAYERS share one key, so both resolve to the same manifest entry.
     * Any component missing from this map makes canDownload false and sourceKey throw.
     */
    private val keys = mapOf(
        LegacyWebComponent.NAVIGATOR to "supportpack-fpnavigator",
        LegacyWebComponent.FLASH_PLUGIN to "supportpack-flash",
        LegacyWebComponent.FLASH_PLAYERS to "supportpack-flash",
        LegacyWebComponent.UNITY_PLUGIN to "supportpack-unity",
        LegacyWebComponent.SHOCKWAVE_PLAYERS to "supportpack-shockwave",
    )

    fun canDownload(component: LegacyWebComponent) = component in keys

    /**
     * getValue throws NoSuchElementException for an unmapped component, so check canDownload
     * before calling this.
     */
    fun sourceKey(component: LegacyWebComponent): String =
        keys.getValue(component)

    @Throws(IOException::class, JSONException::class)
    fun release(client: OkHttpClient, component: LegacyWebComponent) =
        RuntimeManifest.latest(client, sourceKey(component))

    /** Download the package to [file], then check it against the release's SHA-256 checksum. */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun download(
        client: OkHttpClient,
        release: LinuxRuntimeRelease,
        file: File,
        onProgress: (Long, Long) -> Unit,
    ) {
        client.newCall(Request.Builder().url(release.url).build()).execute().use { response ->
            check(response.isSuccessful) {
                "The component download failed with HTTP ${response.code}"
            }
            val body = checkNotNull(response.body) {
                "The component download returned no content"
            }
            val length = body.contentLength()
            // Rejects a zero length and also -1, which OkHttp returns when the length is unknown
            // (for example a chunked response). Bodies larger than 2 GiB are rejected too.
            check(length in 1..2_147_483_648L) {
                "The component download has an invalid size"
            }
            val digest = MessageDigest.getInstance("SHA-256")
            CountingStream(
                DigestInputStream(body.byteStream(), digest),
                body.contentLength(),
                onProgress,
            ).use { input ->
                file.outputStream().buffered().use { output -> input.copyTo(output) }
            }
            // Formats each digest byte as two lowercase hex digits, so a negative byte such as -1
            // becomes "ff". The result is 64 characters, which matches the lowercased sha256 that
            // RuntimeManifest.releases keeps.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            // Throws IllegalStateException with both hashes. Nothing here deletes the written
            // file.
            check(actual == release.sha256) {
                "The downloaded component does not match the expected checksum: " +
                    "got $actual, expected ${release.sha256}"
            }
        }
    }

    /**
     * After every read that returns data, reports the running byte count and the fixed total. End
     * of stream (-1) and zero-byte reads report nothing.
     */
    class CountingStream(
        stream: InputStream,
        private val total: Long,
        private val onProgress: (Long, Long) -> Unit,
    ) : FilterInputStream(stream) {
        private var bytesRead = 0L

        override fun read(): Int = super.read().also { if (it != -1) advance(1) }

        override fun read(bytes: ByteArray, offset: Int, length: Int): Int =
            super.read(bytes, offset, length).also { read ->
                if (read > 0) advance(read.toLong())
            }

        private fun advance(count: Long) {
            bytesRead += count
            onProgress(bytesRead, total)
        }
    }
}
