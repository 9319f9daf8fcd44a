/*
 * Reads single files out of a remote ZIP archive by fetching only the byte ranges it needs, never
 * the whole archive. release() issues a HEAD request and builds a signature from the ETag or
 * Last-Modified value plus the size. index() takes that release and loads the central directory
 * from a disk cache keyed by the signature, or downloads it from the archive's tail. find() then
 * resolves a path to an entry, and open() fetches that entry's local header and compressed bytes
 * and inflates them on the device. The release and both in-memory indexes are shared state, read
 * and replaced inside the synchronized methods, and every HTTP call goes through the same retry
 * helper.
 */
package io.pelnoria.swiff.data.remote

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Random-access reader for the Kahvibreak release archive.
 *
 * Only the central directory is downloaded up front; entries are then fetched
 * through HTTP range requests. The directory itself is cached on disk and
 * keyed by the release signature.
 */
class KahvibreakArchive(
    private val httpClient: OkHttpClient,
    private val cacheDir: File,
    private val url: String = ArchiveUrl
) {

    /**
     * Last HEAD result, reused by release() until a forced refresh.
     */
    private var cachedRelease: KahvibreakRelease? = null
    /**
     * Exact-path and lowercased views of the same directory; both are set together in index() and
     * cleared together when the release signature changes.
     */
    private var index: Map<String, KahvibreakEntry>? = null
    private var lowercaseIndex: Map<String, KahvibreakEntry>? = null

    @Synchronized
    fun release(force: Boolean = false): KahvibreakRelease {
        // The first call always issues a HEAD request; later calls do so only when force is true.
        cachedRelease?.let { if (!force) return it }
        val head = okRequest(
            Request.Builder().url(url).head().header("User-Agent", UserAgent).build()
        ).use { response ->
            if (!response.isSuccessful) {
                // error() throws IllegalStateException, so a failed HEAD surfaces to the caller
                // instead of returning a release.
                error("Kahvibreak returned HTTP ${response.code}")
            }
            val length = response.header("Content-Length")?.toLongOrNull()
                ?: error("Kahvibreak did not report the archive size")
            // The size is part of the signature alongside the ETag or Last-Modified value.
            val identity = response.header("ETag")
                .orEmpty()
                .ifBlank { response.header("Last-Modified").orEmpty() }
            KahvibreakRelease("$identity/$length", length)
        }
        // A changed signature drops both in-memory indexes so the next index() call reloads them;
        // on the first call cachedRelease is null and the clear changes nothing.
        if (head.signature != cachedRelease?.signature) {
            index = null
            lowercaseIndex = null
        }
        cachedRelease = head
        return head
    }

    @Synchronized
    fun index(release: KahvibreakRelease): Map<String, KahvibreakEntry> {
        // The in-memory map is returned whatever release is passed, until release() clears it
        // after a signature change.
        index?.let { return it }
        // The disk cache is tried before the network; a version or signature mismatch yields null
        // and falls through to a download.
        val cached = readCachedIndex(release)
        val resolved = if (cached != null) {
            Log.d("J2ME", "Kahvibreak index cache hit entries=${cached.size}")
            cached
        } else {
            downloadIndex(release).also {
                writeCachedIndex(release, it)
            }
        }
        index = resolved
        // Paths that differ only in case collapse to one key here, and the later entry in
        // directory order wins.
        lowercaseIndex = resolved.mapKeysTo(
            linkedMapOf(),
            { it.key.lowercase() }
        )
        return resolved
    }

    /** Looks an entry up by its exact path first, then ignoring case. */
    @Synchronized
    fun find(release: KahvibreakRelease, name: String): KahvibreakEntry? {
        // Calling index() first also guarantees lowercaseIndex is built before the
        // case-insensitive fallback reads it.
        index(release)[name]?.let { return it }
        return lowercaseIndex?.get(name.lowercase())?.also { match ->
            Log.d("J2ME", "Kahvibreak entry matched ignoring case requested=$name actual=${match.name}")
        }
    }

    /**
     * Returns a fresh stream for the entry's data. Inflation happens locally,
     * through [Inflater], on the downloaded compressed range.
     */
    fun open(entry: KahvibreakEntry): InputStream {
        // Range ends are inclusive, so this asks for exactly the 30 fixed bytes of the ZIP local
        // file header.
        val header = range(entry.localHeaderOffset, entry.localHeaderOffset + LocalHeaderSize - 1)
        // A server can return fewer bytes than requested, which would make the field reads below
        // run past the array.
        if (header.size < LocalHeaderSize) {
            error("Truncated local header for ${entry.name}")
        }
        // 0x04034b50 is the ZIP local file header signature, read little-endian from the first
        // four bytes.
        if (header.readInt(0) != LocalHeaderSignature) {
            error("Invalid local header for ${entry.name}")
        }
        // The data follows the local header's name and extra field, whose
        // lengths are taken from the local header itself.
        val dataOffset = entry.localHeaderOffset + LocalHeaderSize +
            header.readShort(26) + header.readShort(28)
        // For a header at offset 1,000 with a 20-byte name and 4-byte extra field, data starts at
        // 1,000 + 30 + 20 + 4 = 1,054. A zero size skips the request, because its inclusive end
        // would fall before its start.
        val compressed = ByteArrayInputStream(
            if (entry.compressedSize == 0L) ByteArray(0)
            else range(dataOffset, dataOffset + entry.compressedSize - 1)
        )
        return when (entry.method) {
            MethodStored -> compressed
            // Inflater(true) expects raw deflate data without a zlib wrapper, which is how ZIP
            // stores deflated entries.
            MethodDeflated -> InflaterInputStream(compressed, Inflater(true))
            else -> error("Unsupported compression method ${entry.method} for ${entry.name}")
        }
    }

    /**
     * Finds the end-of-central-directory record in the archive's tail, locates and downloads the
     * directory it describes, then parses it; each step throws when the archive cannot be read
     * this way.
     */
    private fun downloadIndex(release: KahvibreakRelease): Map<String, KahvibreakEntry> {
        // The end of central directory record is searched for in the archive's tail.
        val tailOffset = maxOf(0L, release.length - EndOfCentralDirectorySearch)
        // For a 10,000,000-byte archive this fetches bytes 9,934,464 to 9,999,999; archives
        // smaller than the window are fetched whole from offset 0.
        val tail = range(tailOffset, release.length - 1)
        // Scanning from the end picks the record nearest the archive's end if the signature bytes
        // occur more than once in the tail.
        val eocd = tail.lastIndexOf(EndOfCentralDirectorySignature)
        if (eocd < 0) {
            error("The Kahvibreak archive has no end of central directory record")
        }
        // Offsets 12 and 16 of the end record hold the directory size and the recorded directory
        // offset; masking reads them as unsigned 32-bit values.
        val directorySize = tail.readInt(eocd + 12).toLong() and 0xFFFFFFFFL
        // Converts the index within the tail into an archive offset: with length 10,000,000, a
        // 65,536-byte tail and the record at 65,514, the record starts at 9,999,978.
        val eocdOffset = release.length - tail.size + eocd
        // The directory is expected to end right where the end record starts;
        // the recorded offset is tried as well.
        val recordedOffset = tail.readInt(eocd + 16).toLong() and 0xFFFFFFFFL
        // The computed offset is tried first and the recorded one second; with a 500,000-byte
        // directory the first candidate in the example above is 9,499,978.
        val offsets = listOf(eocdOffset - directorySize, recordedOffset)
        // A candidate must leave room for the whole directory inside the archive and must start
        // with a directory header signature, which costs one 4-byte range request per candidate
        // checked.
        val directoryOffset = offsets.firstOrNull { candidate ->
            candidate in 0..(release.length - directorySize) &&
                startsWithDirectory(candidate)
        }
        if (directoryOffset == null) {
            error("The Kahvibreak central directory could not be located")
        }
        if (directoryOffset != recordedOffset) {
            Log.w("J2ME", "Kahvibreak central directory offset mismatch declared=$recordedOffset actual=$directoryOffset")
        }

        // The directory is fetched in one request and must arrive complete before parsing.
        val directory = range(directoryOffset, directoryOffset + directorySize - 1)
        if (directory.size.toLong() != directorySize) {
            error("Truncated Kahvibreak central directory")
        }
        return parseDirectory(directory)
    }

    /**
     * Any failure, including a non-206 reply or a short body, counts as "no directory here" rather
     * than an error.
     */
    private fun startsWithDirectory(offset: Long): Boolean = runCatching {
        range(offset, offset + 3).readInt(0) == DirectorySignature
    }.getOrDefault(false)

    private fun parseDirectory(directory: ByteArray): Map<String, KahvibreakEntry> {
        val result = linkedMapOf<String, KahvibreakEntry>()
        var position = 0
        // Parsing stops at the first position where a fixed header no longer fits or the central
        // directory signature does not match.
        while (position + DirectoryHeaderSize <= directory.size &&
            directory.readInt(position) == DirectorySignature
        ) {
            // Field offsets follow the ZIP central directory file header: method at 10, sizes at
            // 20 and 24, the three variable lengths at 28 to 32 and the local header offset at 42.
            val method = directory.readShort(position + 10)
            val compressedSize = directory.readInt(position + 20).toLong() and 0xFFFFFFFFL
            val uncompressedSize = directory.readInt(position + 24).toLong() and 0xFFFFFFFFL
            val nameLength = directory.readShort(position + 28)
            val extraLength = directory.readShort(position + 30)
            val commentLength = directory.readShort(position + 32)
            val localHeaderOffset = directory.readInt(position + 42).toLong() and 0xFFFFFFFFL
            val name = String(directory, position + DirectoryHeaderSize, nameLength, Charsets.UTF_8)
            // Directory entries are skipped; every other path is kept verbatim.
            if (!name.endsWith('/')) {
                // A repeated path overwrites the earlier entry but keeps that entry's original
                // position in the map.
                result[name] = KahvibreakEntry(name, method, compressedSize, uncompressedSize, localHeaderOffset)
            }
            // Advances past the fixed header and its three variable-length fields to the next
            // record.
            position += DirectoryHeaderSize + nameLength + extraLength + commentLength
        }
        if (result.isEmpty()) {
            error("The Kahvibreak central directory is empty")
        }
        Log.d("J2ME", "Parsed Kahvibreak central directory entries=${result.size}")
        return result
    }

    /**
     * Fetches the inclusive byte range start..end and returns the whole response body in memory.
     */
    private fun range(start: Long, end: Long): ByteArray {
        val response = okRequest(
            Request.Builder().url(url)
                .header("User-Agent", UserAgent)
                .header("Range", "bytes=$start-$end")
                .build()
        )
        return response.use {
            // A 200 reply would carry the full archive instead of the range, so only 206 Partial
            // Content is accepted.
            if (it.code != 206) {
                error("Kahvibreak does not support ranged requests (HTTP ${it.code})")
            }
            it.body!!.bytes()
        }
    }

    /**
     * Makes up to three attempts, retrying only on IOException; HTTP error replies are returned to
     * the caller, not retried.
     */
    private fun okRequest(request: Request): Response {
        var lastError: IOException? = null
        repeat(3) { attempt ->
            try {
                return httpClient.newCall(request).execute()
            } catch (e: IOException) {
                lastError = e
                // The third failure is rethrown as is.
                if (attempt == 2) {
                    throw e
                }
                // Waits 350 ms after the first failure and 700 ms after the second.
                Thread.sleep(350L * (attempt + 1))
            }
        }
        throw lastError ?: IOException("Kahvibreak request failed")
    }

    private fun indexFile(): File = cacheDir.resolve("kahvibreak-index.bin")

    /**
     * The field order here must match writeCachedIndex exactly; any mismatch, truncation or read
     * error makes the whole read return null.
     */
    private fun readCachedIndex(release: KahvibreakRelease): Map<String, KahvibreakEntry>? {
        val file = indexFile()
        if (!file.isFile) return null
        return runCatching {
            DataInputStream(BufferedInputStream(file.inputStream(), 8192)).use { input ->
                check(input.readInt() == IndexVersion) { "Outdated Kahvibreak index" }
                check(input.readUTF() == release.signature) { "Stale Kahvibreak index" }
                val count = input.readInt()
                val result = LinkedHashMap<String, KahvibreakEntry>(count)
                repeat(count) {
                    val name = input.readUTF()
                    result[name] = KahvibreakEntry(
                        name = name,
                        method = input.readInt(),
                        compressedSize = input.readLong(),
                        size = input.readLong(),
                        localHeaderOffset = input.readLong()
                    )
                }
                result
            }
        }.getOrNull()
    }

    /**
     * Overwrites the single cache file; a failure is logged and the already downloaded index is
     * still used.
     */
    private fun writeCachedIndex(release: KahvibreakRelease, entries: Map<String, KahvibreakEntry>) {
        runCatching {
            cacheDir.mkdirs()
            val file = indexFile()
            DataOutputStream(BufferedOutputStream(file.outputStream(), 8192)).use { output ->
                output.writeInt(IndexVersion)
                // writeUTF rejects strings longer than 65,535 encoded bytes, which would abort the
                // write into the failure branch.
                output.writeUTF(release.signature)
                output.writeInt(entries.size)
                entries.values.forEach { entry ->
                    output.writeUTF(entry.name)
                    output.writeInt(entry.method)
                    output.writeLong(entry.compressedSize)
                    output.writeLong(entry.size)
                    output.writeLong(entry.localHeaderOffset)
                }
            }
        }.onFailure {
            Log.w("J2ME", "Could not cache the Kahvibreak index: ${it.message}")
        }
    }

    internal companion object {
        const val ArchiveUrl = "https://bluemaxima.org/kahvibreak/Kahvibreak%201.6.zip"
        const val GamesFolder = "Games/"
        const val PlatformFile = "Data/Platforms/J2ME.xml"
        const val LogoFolder = "Data/Images/J2ME/Box - Front/"
        const val ScreenshotFolder = "Data/Images/J2ME/Screenshot - Gameplay/"
    }
}

private const val UserAgent = "Swiff-Android"
/**
 * Stored first in the cache file; files written with another value are rejected on read.
 */
private const val IndexVersion = 1
/**
 * Size of the tail window searched for the end-of-central-directory record.
 */
private const val EndOfCentralDirectorySearch = 65_536L
private const val EndOfCentralDirectorySignature = 0x06054b50
private const val DirectorySignature = 0x02014b50
private const val LocalHeaderSignature = 0x04034b50
/**
 * Fixed part of a ZIP central directory file header, before its name, extra and comment fields.
 */
private const val DirectoryHeaderSize = 46
/**
 * Fixed part of a ZIP local file header, before its name and extra field.
 */
private const val LocalHeaderSize = 30
private const val MethodStored = 0
private const val MethodDeflated = 8

/**
 * Little-endian unsigned 16-bit read: bytes 0x34, 0x12 give 0x1234, and results range from 0 to
 * 65,535.
 */
private fun ByteArray.readShort(offset: Int): Int =
    (this[offset].toInt() and 0xFF) or
        ((this[offset + 1].toInt() and 0xFF) shl 8)

/**
 * Little-endian 32-bit read returned as a signed Int; callers mask with 0xFFFFFFFFL when they need
 * the unsigned value.
 */
private fun ByteArray.readInt(offset: Int): Int =
    (this[offset].toInt() and 0xFF) or
        ((this[offset + 1].toInt() and 0xFF) shl 8) or
        ((this[offset + 2].toInt() and 0xFF) shl 16) or
        ((this[offset + 3].toInt() and 0xFF) shl 24)

/**
 * Returns the highest offset where the four little-endian bytes equal signature, or -1, which is
 * also the result for arrays shorter than four bytes.
 */
private fun ByteArray.lastIndexOf(signature: Int): Int {
    for (offset in size - 4 downTo 0) {
        if (readInt(offset) == signature) return offset
    }
    return -1
}
