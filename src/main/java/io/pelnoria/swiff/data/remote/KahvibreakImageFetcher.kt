/*
 * Maps a kahvibreak URI's host to an archive directory and its last path segment to an image id,
 * then returns the cached PNG as a disk source. On a cache miss it copies the archive entry into a
 * temporary file and renames that into place, so readers never open a half-written image. Each
 * extraction is followed by a rate-limited prune of the cache directory, shared across all
 * fetchers. The Factory hands out fetchers only for the kahvibreak scheme.
 */
package io.pelnoria.swiff.data.remote

import android.content.Context
import android.net.Uri
import android.util.Log
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source

/**
 * Coil's fetcher for `kahvibreak://` images.
 *
 * It serves a PNG from the application's cache when it is present, and pulls it out of the
 * Kahvibreak archive when it is not.
 */
class KahvibreakImageFetcher(
    private val data: Uri,
    private val options: Options,
    private val archive: KahvibreakArchive,
) : Fetcher {
    override suspend fun fetch(): FetchResult? = withContext(Dispatchers.IO) {
        val id = data.lastPathSegment.orEmpty()
        if (id.isBlank()) {
            error("Missing Kahvibreak image id")
        }
        val directory = when (data.host) {
            "logo" -> "Data/Images/J2ME/Box - Front/"
            "screenshot" -> "Data/Images/J2ME/Screenshot - Gameplay/"
            else -> error("Unknown Kahvibreak image kind ${data.host}")
        }
        val file = File(imageDirectory(options.context), "${data.host}-$id.png")
        if (!file.isFile) extract(directory, id, file)
        SourceResult(
            source = ImageSource(file.source().buffer(), options.context),
            mimeType = "image/png",
            dataSource = DataSource.DISK,
        )
    }

    private fun extract(directory: String, id: String, file: File) {
        // The nanoTime suffix keeps concurrent extractions of the same image from writing into one
        // temporary file.
        val temporary = File(file.parentFile, "${file.name}.${System.nanoTime()}.tmp")
        runCatching {
            val release = archive.release()
            val entry = archive.find(release, "$directory$id-01.png")
                ?: error("Missing Kahvibreak image for $id")
            archive.open(entry).use { input ->
                temporary.outputStream().buffered().use { output -> input.copyTo(output) }
            }
            check(temporary.renameTo(file)) { "Could not publish the Kahvibreak image for $id" }
        }.onFailure {
            // Drop the partial file; the failure only matters if the image was not published anyway.
            temporary.delete()
            if (!file.isFile) throw it
        }
        file.parentFile?.let(::prune)
    }

    /** Bounds the cache's size, deleting the least recently modified images first. */
    private fun prune(directory: File) {
        val now = System.currentTimeMillis()
        val last = lastPrune.get()
        // Returns unless a minute has passed since the last prune, and the compare-and-set lets
        // only one of several racing callers go on.
        if (now - last < PruneInterval || !lastPrune.compareAndSet(last, now)) return
        runCatching {
            val files = directory.listFiles() ?: return
            val sorted = files.sortedBy(File::lastModified)
            var total = sorted.sumOf(File::length)
            val iterator = sorted.iterator()
            // Deletes oldest first until the summed size is at most 64 MiB, so a 70 MiB cache
            // loses its oldest files until that limit is reached.
            while (total > MaxCacheBytes && iterator.hasNext()) {
                val file = iterator.next()
                total -= file.length()
                file.delete()
            }
        }.onFailure { error -> Log.w("J2ME", "Could not prune the Kahvibreak image cache: ${error.message}") }
    }

    class Factory(private val archive: KahvibreakArchive) : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? =
            if (data.scheme != Scheme) null else KahvibreakImageFetcher(data, options, archive)
    }

    companion object {
        const val Scheme = "kahvibreak"
        private const val MaxCacheBytes = 64L * 1024L * 1024L
        private const val PruneInterval = 60_000L
        /**
         * Lives in the companion, so the prune interval applies across every fetcher instance in
         * the process.
         */
        private val lastPrune = AtomicLong(0)

        fun imageDirectory(context: Context): File =
            context.cacheDir.resolve("kahvibreak-images").also { directory -> directory.mkdirs() }
    }
}
