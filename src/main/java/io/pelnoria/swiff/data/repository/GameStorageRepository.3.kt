package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import dagger.hilt.android.qualifiers.ApplicationContext
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.runtime.GamePackageExtractor
import java.io.File
import java.io.FileInputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class GameStorageRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val libraryManifest: LibraryManifestRepository,
) {
    private val extractor = GamePackageExtractor()

    suspend fun syncCustomToStorage(
        customId: String,
        localFile: File,
        onProgress: suspend (processedBytes: Long, totalBytes: Long) -> Unit,
    ): Unit = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()
        // Without a storage location, nothing is copied or recorded and the local file is kept.
        if (settings.gamesLocationUri.isBlank()) return@withContext
        val gamesRoot = DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
            ?: error("Games folder is not available")
        val customFolderName = customId
        val gameFolder = gamesRoot.findFile(customFolderName)?.takeIf { it.isDirectory }
            ?: gamesRoot.createDirectory(customFolderName)
            ?: error("Could not create custom game folder")
        // Removes an existing file of the same name first, since createFile could otherwise give
        // the new document a different display name.
        gameFolder.findFile(localFile.name)?.delete()
        val destination = gameFolder.createFile(
            "application/x-shockwave-flash",
            localFile.name,
        ) ?: error("Could not create custom game file")
        val totalBytes = localFile.length()
        var processedBytes = 0L
        // With a 2.5 MiB file, reports come at 0, 1 MiB, 2 MiB and 2.5 MiB.
        var lastReportedBytes = 0L
        onProgress(processedBytes, totalBytes)
        // Mode "wt" truncates, so no old bytes remain past the new length.
        context.contentResolver.openOutputStream(destination.uri, "wt").use { stream ->
            FileInputStream(localFile).use { input ->
                val output = requireNotNull(stream)
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    processedBytes += read
                    // Report progress at most once per MiB, and once the whole file is written.
                    if (processedBytes - lastReportedBytes >= 1_048_576L ||
                        processedBytes == totalBytes
                    ) {
                        lastReportedBytes = processedBytes
                        onProgress(processedBytes, totalBytes)
                    }
                }
            }
        }
        // Sends a final report at totalBytes when the bytes read differ from the length sampled
        // before the copy. An empty file was already reported as 0 of 0.
        if (lastReportedBytes != totalBytes) onProgress(totalBytes, totalBytes)
        // A prepared download is no longer needed once it has been copied to storage.
        localFile.parentFile
            ?.takeIf {
                // Only a parent whose path contains a downloads/prepared segment is removed. Files
                // elsewhere stay.
                it.path.contains("${File.separator}downloads${File.separator}prepared${File.separator}")
            }
            ?.deleteRecursively()
        libraryManifest.record(customId, totalBytes)
    }

    suspend fun deleteGameFolder(gameId: String): Unit = withContext(Dispatchers.IO) {
        // Both local copies go before the storage folder. The manifest entry is dropped even if no
        // folder existed.
        context.filesDir.resolve("games").resolve(gameId).deleteRecursively()
        context.filesDir.resolve("mounted-games").resolve(gameId).deleteRecursively()
        val settings = settingsRepository.settings.first()
        if (settings.gamesLocationUri.isNotBlank()) {
            DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
                ?.findFile(gameId)
                ?.delete()
        }
        libraryManifest.forget(gameId)
    }

    suspend fun copyNewgroundsImport(
        entity: CustomGameEntity,
        stagingRoot: String,
        gamesLocationUri: String,
    ): AdoptedNewgroundsContent = withContext(Dispatchers.IO) {
        val sourceFiles = File(entity.localUri)
            .walkTopDown()
            .filter(File::isFile)
            .filterNot { it.name == "launch.txt" }
            .toList()
        // The largest SWF other than the preloader becomes the main file. launch.txt was left out
        // above because a new one is written below.
        val mainSwf = sourceFiles
            .filter { it.extension.equals("swf", ignoreCase = true) && !it.name.equals("preloader.swf", true) }
            .maxByOrNull(File::length)
            ?: error("Downloaded Newgrounds content does not contain a SWF file")
        val mountedGameId = "newgrounds-${entity.id}"
        val mountedDirectory = File(context.filesDir, "mounted-games/$mountedGameId").apply {
            // Clears any earlier mount so stale files from a previous import don't remain.
            if (exists() && !deleteRecursively()) error("Could not create mounted game directory")
            mkdirs()
        }
        val destination = if (gamesLocationUri.isBlank()) {
            null
        } else {
            val root = DocumentFile.fromTreeUri(context, Uri.parse(gamesLocationUri))
                ?: error("Games folder is not available")
            val folder = root.findFile(entity.id)?.takeIf { it.isDirectory }
                ?: root.createDirectory(entity.id)
                ?: error("Could not create Newgrounds game folder in storage")
            folder.findFile(mainSwf.name)?.delete()
            folder.createFile("application/x-shockwave-flash", mainSwf.name)
                ?: error("Could not create Newgrounds SWF in storage")
        }
        var copiedBytes = 0L
        // Files from subfolders are flattened into one directory, so a later file with the same
        // name overwrites an earlier one.
        sourceFiles.forEach { source ->
            val targetName = source.name.takeUnless { it.equals("preloader.swf", true) }
                ?: "__swiff-preloader.swf"
            source.inputStream().use { input ->
                File(mountedDirectory, targetName).outputStream().use { copiedBytes += input.copyTo(it) }
            }
            destination?.let { file ->
                if (targetName.equals(mainSwf.name, true)) {
                    requireNotNull(context.contentResolver.openOutputStream(file.uri, "wt")).use { output ->
                        source.inputStream().use { input -> copiedBytes += input.copyTo(output) }
                    }
                }
            }
        }
        File(mountedDirectory, "launch.txt").writeText(GameLaunchManifest.Swf(mainSwf.name).serialized)
        // The ready marker is written last, only after every file and launch.txt exist.
        File(mountedDirectory, ".mounted-ready").writeText("ready")
        // This also smart-casts destination to non-null for storageUri below.
        if (destination == null) error("Games folder is not available")
        libraryManifest.record(entity.id, copiedBytes)
        // Staging is removed only after the manifest record succeeds.
        File(stagingRoot).deleteRecursively()
        entity.copy(
            localUri = mountedDirectory.toURI().toString(),
            storageUri = destination.uri.toString(),
            sizeBytes = copiedBytes,
            swfFileName = mainSwf.name,
            isExtracted = true,
        ).let(AdoptedNewgroundsContent::Mounted)
    }

    suspend fun deleteCustomContent(entity: CustomGameEntity): Unit = withContext(Dispatchers.IO) {
        entity.localUri.takeIf(String::isNotBlank)?.let(::File)?.deleteRecursively()
        entity.storageUri?.let { DocumentFile.fromSingleUri(context, Uri.parse(it)) }?.delete()
    }

    private fun prepareFolderContent(folder: File): File {
        // Anything that is not a directory is returned unchanged.
        if (!folder.isDirectory) return folder
        if (hasPlayableContent(folder)) {
            folder.resolve(".mounted-ready").writeText("ready")
            return folder
        }
        // The first gamezip or zip found depth-first is extracted into the folder itself and then
        // deleted.
        val package_ = folder.walkTopDown().firstOrNull {
            it.isFile && (
                it.extension.equals("gamezip", true) ||
                    it.extension.equals("zip", true)
                )
        } ?: return folder
        extractor.extract(package_, folder)
        package_.delete()
        folder.resolve(".mounted-ready").writeText("ready")
        return folder
    }
}
