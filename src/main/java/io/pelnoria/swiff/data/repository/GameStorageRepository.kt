/*
 * Keeps each game's content either under the app's private files directory or inside a user-chosen
 * document tree, and the choice rests on whether the gamesLocationUri setting is blank. With a
 * tree set, downloads and imports are first staged as plain files under filesDir
 * "downloads/prepared". The sync methods then copy them into the tree with throttled progress
 * reports, write a ".mounted-ready" marker, delete the staging copy and record the size in the
 * library manifest. Migration, reconciliation and cleanup walk the download-state and custom-game
 * DAO rows, move content between the two kinds of storage and rewrite each row's path: an absolute
 * path locally, or a path starting with the game id inside the tree. All public methods except
 * storedPath switch to Dispatchers.IO and read the current settings before touching storage.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.runtime.GamePackageExtractor
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import android.net.Uri
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import java.io.FileOutputStream
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.runtime.LocalContentRoot
import io.pelnoria.swiff.data.runtime.RuntimeContentRoot
import io.pelnoria.swiff.data.runtime.SafContentRoot
import java.util.Locale

// Manages game downloads, installation, and local storage.
/**
 * Stores game files into the user's chosen games folder, mirrors and copies
 * folder trees between document storage and local storage, checks for playable
 * content, and maps file extensions to MIME types.
 */
class GameStorageRepository internal constructor(
    internal val context: Context,
    internal val settingsRepository: SettingsRepository,
    private val downloadStateDao: DownloadStateDao,
    private val customGameDao: CustomGameDao,
    internal val libraryManifest: LibraryManifestRepository,
    private val extractor: GamePackageExtractor = GamePackageExtractor(),
) {
    // Recursively copies a folder into a document tree, reporting each chunk of copied bytes.
    // A file that fails to copy throws; the ".mounted-ready" marker is never copied.
    private suspend fun copyFolderToDocument(
        source: File,
        target: DocumentFile,
        onBytesCopied: suspend (Long) -> Unit = {},
    ) {
        // listFiles returns null when the source is not a readable directory, and then nothing is
        // copied and no error is raised.
        for (child in source.listFiles() ?: emptyArray()) {
            if (child.isDirectory) {
                // A folder that cannot be created throws, so the caller keeps its source.
                val directory = target.createDirectory(child.name) ?: error("Could not create content folder")
                // The same callback is passed down, so bytes from nested files add into the
                // caller's single running total.
                copyFolderToDocument(child, directory, onBytesCopied)
            } else if (child.isFile && child.name != ".mounted-ready") {
                // A failure here is rethrown, so the caller keeps its source.
                runCatching {
                    if (!child.isFile) return@runCatching
                    // The document's MIME type comes from mimeFor, so a child named "Game.SWF" is
                    // created as application/x-shockwave-flash.
                    val document = target.createFile(mimeFor(child.extension), child.name)
                        ?: error("Could not create content file")
                    context.contentResolver.openOutputStream(document.uri, "wt").use { output ->
                        FileInputStream(child).use { input ->
                            val out = requireNotNull(output)
                            // Reads go 64 KiB at a time, so each callback carries at most 65536
                            // bytes; a 200 KiB file produces four calls.
                            val buffer = ByteArray(65536)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                // The count is reported only after the chunk is written, so a
                                // caller's running total never runs ahead of the bytes handed to
                                // the output stream.
                                onBytesCopied(read.toLong())
                            }
                        }
                    }
                }.getOrThrow()
            }
        }
    }

    /**
     * With no tree selected the folder is filesDir/games/<id>, the game's final home; with a tree
     * it is the staging folder downloads/prepared/<id>, which syncOfficialToStorage later copies
     * into the tree and deletes.
     */
    suspend fun officialFolder(gameId: String, cloud: Boolean = true): File = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()
        val root = if (settings.gamesLocationUri.isBlank()) {
            context.filesDir.resolve("games").resolve(gameId)
        } else {
            context.filesDir.resolve("downloads").resolve("prepared").resolve(gameId)
        }
        // mkdirs leaves an existing folder and its contents as they are, so the caller gets a
        // usable directory either way.
        root.mkdirs()
        root
    }

    /**
     * Returns a path only; the file itself is not created here, just its parent folder.
     */
    suspend fun customFile(
        customId: String,
        extension: String,
    ): File = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()

        // Without a tree the custom file lives directly in filesDir/custom, e.g. id "abc" and
        // extension "swf" give custom/abc.swf.
        if (settings.gamesLocationUri.isBlank()) {
            val folder = File(context.filesDir, "custom")
            folder.mkdirs()
            return@withContext File(folder, "$customId.$extension")
        }

        val tree = DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
            ?: error("Games folder is not available")

        // The tree folder is found or created now, so a tree that cannot take the game fails
        // before any bytes are downloaded.
        val folder = tree.findFile(customId)
            ?.takeIf { it.isDirectory }
            ?: tree.createDirectory(customId)

        // The tree folder is not used further; this check only makes sure it exists.
        if (folder == null) {
            error("Could not create custom game folder")
        }

        // With a tree the file is staged locally, e.g. downloads/prepared/abc/abc.swf, and
        // syncCustomToStorage later copies it into the tree folder.
        val preparedFolder = File(context.filesDir, "downloads")
            .resolve("prepared")
            .resolve(customId)
        preparedFolder.mkdirs()
        File(preparedFolder, "$customId.$extension")
    }

    suspend fun syncOfficialToStorage(
        gameId: String,
        localFolder: File,
        onProgress: suspend (copiedBytes: Long, totalBytes: Long) -> Unit = { _, _ -> },
    ): Unit = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()
        // Local storage needs no copy, so the folder is only marked ready; no progress is reported
        // and the manifest is not updated on this path.
        if (settings.gamesLocationUri.isBlank()) {
            localFolder.resolve(".mounted-ready").writeText("ready")
            return@withContext
        }

        val tree = DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
            ?: error("Games folder is not available")

        val gameFolder = tree.findFile(gameId)
            ?.takeIf { it.isDirectory }
            ?: tree.createDirectory(gameId)
            ?: error("Could not create game folder")

        // Existing children of the tree folder are removed first, so files from an earlier install
        // do not mix with the new copy.
        gameFolder.listFiles().forEach { file -> file.delete() }
        // The marker is left out of the total, just as copyFolderToDocument skips it, so the
        // copied count can actually reach the total.
        val totalBytes = localFolder.walkTopDown()
            .filter { file -> file.isFile && file.name != ".mounted-ready" }
            .sumOf { file -> file.length() }
        var copiedBytes = 0L
        var emittedBytes = 0L
        // An initial report of zero lets the caller show the total size before any bytes move.
        onProgress(0L, totalBytes)

        copyFolderToDocument(
            localFolder,
            gameFolder,
            { byteCount ->
                copiedBytes += byteCount
                // A report goes out only after at least 1 MiB more has been copied; a 3.5 MiB
                // folder read in 64 KiB chunks reports at 1, 2 and 3 MiB, and the last half MiB is
                // covered by the final report below.
                if (totalBytes == 0L || copiedBytes - emittedBytes >= 1024L * 1024L) {
                    emittedBytes = copiedBytes
                    onProgress(copiedBytes, totalBytes)
                }
            },
        )

        // The marker is written only after every file has copied, so its presence in the tree
        // means the copy finished; an exception above leaves no marker.
        val readyFile = gameFolder.createFile("text/plain", ".mounted-ready")
            ?: error("Could not finalize game storage")
        context.contentResolver.openOutputStream(readyFile.uri, "wt")
            .use { output -> requireNotNull(output).write("ready".toByteArray()) }

        // Make sure the final progress report reaches the total.
        if (emittedBytes != totalBytes) {
            onProgress(totalBytes, totalBytes)
        }

        // The staging folder is deleted only after the copy and marker succeed, so a failed sync
        // keeps its source for another attempt.
        localFolder.deleteRecursively()
        // The manifest stores the byte total counted before the copy, not what the provider
        // reports.
        libraryManifest.record(gameId, totalBytes)
    }

    suspend fun syncCustomToStorage(
        customId: String,
        localFile: File,
        onProgress: suspend (processedBytes: Long, totalBytes: Long) -> Unit = { _, _ -> },
    ): Unit = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()
        // Without a tree the local file is already in its final place, so nothing is copied and no
        // progress is reported.
        if (settings.gamesLocationUri.isBlank()) return@withContext
        val gamesRoot = DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
            ?: error("Games folder is not available")
        val customFolderName = customId
        // An entry with this name that is not a directory is passed over and a new folder is
        // requested instead.
        val gameFolder = gamesRoot.findFile(customFolderName)?.takeIf { it.isDirectory }
            ?: gamesRoot.createDirectory(customFolderName)
            ?: error("Could not create custom game folder")
        // An earlier copy with the same name is removed before the new document is created.
        gameFolder.findFile(localFile.name)?.delete()
        // The MIME type is always the Flash type here, whatever the file's extension.
        val destination = gameFolder.createFile(
            "application/x-shockwave-flash",
            localFile.name,
        ) ?: error("Could not create custom game file")
        val totalBytes = localFile.length()
        var processedBytes = 0L
        var lastReportedBytes = 0L
        onProgress(processedBytes, totalBytes)
        context.contentResolver.openOutputStream(destination.uri, "wt").use { stream ->
            FileInputStream(localFile).use { input ->
                val output = requireNotNull(stream)
                // Copying goes in 64 KiB chunks; a 2.5 MiB file reports at 1 MiB, 2 MiB and then
                // 2.5 MiB when the count equals the total.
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
        // This covers a total that was never reached by the loop; for an empty file the last
        // report and the total are both 0, so only the initial (0, 0) report is sent.
        if (lastReportedBytes != totalBytes) onProgress(totalBytes, totalBytes)
        // A prepared download is no longer needed once it has been copied to storage.
        localFile.parentFile
            ?.takeIf {
                // Only a parent inside downloads/prepared is removed, so a file that lives
                // anywhere else keeps its folder.
                it.path.contains("${File.separator}downloads${File.separator}prepared${File.separator}")
            }
            ?.deleteRecursively()
        // The manifest records the local file's length taken before the copy.
        libraryManifest.record(customId, totalBytes)
    }

    /**
     * Removes the game from both internal locations and from the tree when one is set; the
     * download-state row is left alone.
     */
    suspend fun deleteGameFolder(gameId: String): Unit = withContext(Dispatchers.IO) {
        context.filesDir.resolve("games").resolve(gameId).deleteRecursively()
        context.filesDir.resolve("mounted-games").resolve(gameId).deleteRecursively()
        val settings = settingsRepository.settings.first()
        if (settings.gamesLocationUri.isNotBlank()) {
            DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
                ?.findFile(gameId)
                ?.delete()
        }
        // The manifest entry is dropped even when no folder was found to delete.
        libraryManifest.forget(gameId)
    }

    /**
     * Makes a local game folder playable: it returns a non-directory unchanged, marks a folder
     * that already has playable content, and otherwise extracts the first zip or gamezip archive
     * found walking top-down into the folder root.
     */
    private fun prepareFolderContent(folder: File): File {
        if (!folder.isDirectory) return folder
        if (hasPlayableContent(folder)) {
            folder.resolve(".mounted-ready").writeText("ready")
            return folder
        }
        // With no archive found the folder is returned without a ready marker, so
        // hasPlayableContent still decides later.
        val package_ = folder.walkTopDown().firstOrNull {
            it.isFile && (
                it.extension.equals("gamezip", true) ||
                    it.extension.equals("zip", true)
                )
        } ?: return folder
        // Extraction errors propagate to the caller; the archive is deleted and the marker written
        // only after a successful extract.
        extractor.extract(package_, folder)
        package_.delete()
        folder.resolve(".mounted-ready").writeText("ready")
        return folder
    }

    // Moves installed and custom games into the tree at targetTreeUri, or back into app storage when it is null.
    suspend fun migrateGamesLocation(targetTreeUri: Uri?) = withContext(Dispatchers.IO) {
        val localGames = context.filesDir
        // The previous tree comes from the setting as it is now, so this must run before the
        // setting is switched; it is null when the setting is blank or the tree cannot be opened.
        val previousTree = settingsRepository.settings.first().gamesLocationUri
            ?.takeIf(String::isNotBlank)
            ?.let { DocumentFile.fromTreeUri(context, Uri.parse(it)) }
        val targetTree = targetTreeUri?.let { DocumentFile.fromTreeUri(context, it) }
        // Each installed official game is looked for first in games/<id>, then in
        // mounted-games/<id>.
        downloadStateDao.installedList().forEach { state ->
            val directSource = localGames.resolve("games").resolve(state.gameId).takeIf(File::exists)
                ?: localGames.resolve("mounted-games").resolve(state.gameId).takeIf(File::exists)
            // Moving back to app storage: a local copy elsewhere is copied into games/<id>, and
            // with no local copy the old tree folder is mirrored down.
            if (targetTreeUri == null) {
                val destination = localGames.resolve("games").resolve(state.gameId)
                // When the source already is games/<id> nothing is copied.
                if (directSource != null && directSource != destination) {
                    destination.deleteRecursively()
                    directSource.copyRecursively(destination, overwrite = true)
                } else if (directSource == null && previousTree != null) {
                    previousTree.findFile(state.gameId)?.let { mirrorToLocal(it, destination) }
                }
                // The row is pointed at games/<id> even when no content was found to copy.
                downloadStateDao.upsert(state.copy(localPath = destination.absolutePath))
            } else {
                // Moving into a tree: the game folder is found or created, emptied, then filled
                // from the local copy or, failing that, from the old tree.
                val target = targetTree?.let {
                    it.findFile(state.gameId)?.takeIf(DocumentFile::isDirectory) ?: it.createDirectory(state.gameId)
                } ?: error("Could not create game folder")
                target.listFiles().forEach { it.delete() }
                // The local source is copied but not deleted, so the internal copy stays until
                // another step removes it.
                if (directSource != null) copyFolderToDocument(directSource, target)
                else previousTree?.findFile(state.gameId)?.let { copyDocumentFolder(it, target) }
                // Inside a tree the row stores only the game id, the form contentRoot resolves
                // against the selected tree.
                downloadStateDao.upsert(state.copy(localPath = state.gameId))
            }
        }
        // HTML5 custom games are folders, so they follow the same steps as official games but also
        // accept the row's own localSwfPath as a source.
        customGameDao.all().filter { it.platform == "HTML5" }.forEach { game ->
            val directSource = File(game.localSwfPath).takeIf(File::isDirectory)
                ?: localGames.resolve("games").resolve(game.id).takeIf(File::isDirectory)
                ?: localGames.resolve("mounted-games").resolve(game.id).takeIf(File::isDirectory)
            if (targetTreeUri == null) {
                val destination = localGames.resolve("games").resolve(game.id)
                if (directSource != null && directSource != destination) {
                    destination.deleteRecursively()
                    directSource.copyRecursively(destination, overwrite = true)
                } else if (directSource == null && previousTree != null) {
                    previousTree.findFile(game.id)?.let { mirrorToLocal(it, destination) }
                }
                customGameDao.upsert(game.copy(localSwfPath = destination.absolutePath))
            } else {
                val target = targetTree?.let {
                    it.findFile(game.id)?.takeIf(DocumentFile::isDirectory) ?: it.createDirectory(game.id)
                } ?: error("Could not create game folder")
                target.listFiles().forEach { it.delete() }
                if (directSource != null) copyFolderToDocument(directSource, target)
                else previousTree?.findFile(game.id)?.let { copyDocumentFolder(it, target) }
                customGameDao.upsert(game.copy(localSwfPath = game.id))
            }
        }
        // Other custom games are single SWF files, found at the row's path or at custom/<id>.swf.
        customGameDao.all().filter { it.platform != "HTML5" }.forEach { game ->
            val currentLocal = File(game.localSwfPath).takeIf(File::isFile)
                ?: localGames.resolve("custom").resolve("${game.id}.swf").takeIf(File::isFile)
            val previousFolder = previousTree?.findFile(game.id)
            // The first file in the old tree folder whose name ends in ".swf", in any letter case,
            // is taken as the previous copy.
            val previousSwf = previousFolder?.listFiles()
                ?.firstOrNull { it.isFile && (it.name ?: "").endsWith(".swf", ignoreCase = true) }
            if (targetTreeUri == null) {
                val localPath = localGames.resolve("custom").apply { mkdirs() }.resolve("${game.id}.swf")
                // A file already at custom/<id>.swf is not copied onto itself.
                if (currentLocal != null && currentLocal != localPath) currentLocal.copyTo(localPath, overwrite = true)
                else if (currentLocal == null && previousSwf != null) {
                    // With no local file the SWF is read back from the old tree; with neither,
                    // nothing is copied but the row is still updated.
                    context.contentResolver.openInputStream(previousSwf.uri).use { input ->
                        FileOutputStream(localPath).use { output -> requireNotNull(input).copyTo(output, 1024 * 64) }
                    }
                }
                customGameDao.upsert(game.copy(localSwfPath = localPath.absolutePath))
            } else {
                val folder = targetTree?.let {
                    it.findFile(game.id)?.takeIf(DocumentFile::isDirectory) ?: it.createDirectory(game.id)
                } ?: error("Could not create custom game folder")
                folder.listFiles().forEach { it.delete() }
                // The new document keeps the local file's name, else the old tree file's name,
                // else "<id>.swf".
                val fileName = currentLocal?.name ?: previousSwf?.name ?: "${game.id}.swf"
                val swf = folder.createFile("application/x-shockwave-flash", fileName)
                    ?: error("Could not create custom game file")
                // When there is neither a local file nor an old tree copy, requireNotNull throws
                // and the remaining games are not migrated.
                context.contentResolver.openOutputStream(swf.uri, "wt").use { output ->
                    if (currentLocal != null) FileInputStream(currentLocal).use { it.copyTo(requireNotNull(output), 1024 * 64) }
                    else context.contentResolver.openInputStream(requireNotNull(previousSwf).uri).use { input ->
                        requireNotNull(input).copyTo(requireNotNull(output), 1024 * 64)
                    }
                }
                customGameDao.upsert(game.copy(localSwfPath = game.id))
                // Only this branch deletes its local source after the copy to the tree.
                currentLocal?.delete()
            }
        }
    }

    /**
     * Deletes all staging content first, then every trace of each unfinished download and its row.
     */
    suspend fun cleanupIncompleteDownloads() = withContext(Dispatchers.IO) {
        File(context.filesDir, "downloads").deleteRecursively()
        downloadStateDao.unfinishedList().forEach { state ->
            File(File(context.filesDir, "games"), state.gameId).deleteRecursively()
            File(File(context.filesDir, "mounted-games"), state.gameId).deleteRecursively()
            val path = File(state.localPath)
            // A path stored in the game-id form is not absolute and is skipped here; the tree
            // folder is handled below instead.
            if (state.localPath.isNotBlank() && path.isAbsolute && path.exists()) {
                if (path.isDirectory) path.deleteRecursively() else path.delete()
            }
            // The setting is read again for each row, and a tree that cannot be opened is skipped.
            settingsRepository.settings.first().gamesLocationUri
                .takeIf { it.isNotBlank() }?.let { treeUri ->
                    DocumentFile.fromTreeUri(context, Uri.parse(treeUri))
                        ?.findFile(state.gameId)
                        ?.delete()
                }
            // The row is deleted last, after its files are gone.
            downloadStateDao.delete(state.gameId)
        }
    }

    // Moves installed games from internal storage into the configured document tree.
    suspend fun reconcileConfiguredStorage(): Unit = withContext(Dispatchers.IO) {
        // The mounted-games folder is cleared on every call, even when no tree is set.
        File(context.filesDir, "mounted-games").deleteRecursively()
        val treeUri = settingsRepository.settings.first().gamesLocationUri
        if (treeUri.isBlank()) return@withContext
        val treeRoot = DocumentFile.fromTreeUri(context, Uri.parse(treeUri)) ?: return@withContext
        downloadStateDao.installedList().forEach { state ->
            val internalGame = File(File(context.filesDir, "games"), state.gameId)
            if (!internalGame.isDirectory) return@forEach
            // Preparation errors are ignored; the playable check on the next line decides whether
            // the game moves.
            runCatching { prepareFolderContent(internalGame) }
            // Folders with no playable content stay internal and keep their row unchanged.
            if (!hasPlayableContent(internalGame)) return@forEach
            val document = treeRoot.findFile(state.gameId)?.takeIf { it.isDirectory }
                ?: treeRoot.createDirectory(state.gameId)
                ?: return@forEach
            // The tree folder is emptied so the copy starts from nothing.
            document.listFiles().forEach { it.delete() }
            // A failed copy keeps the internal game and its state; the next start retries it.
            if (runCatching { copyFolderToDocument(internalGame, document) }.isFailure) return@forEach
            // The internal copy is deleted only after the tree copy succeeds, and the row then
            // stores the game id as its path.
            internalGame.deleteRecursively()
            downloadStateDao.upsert(
                state.copy(
                    localPath = state.gameId,
                ),
            )
        }
        // The manifest is rebuilt once after all games, whether or not any moved.
        libraryManifest.rebuild()
    }

    /**
     * Maps each game folder name to the path the rest of the code stores: the absolute path of
     * games/<id> locally, or the name itself in a tree, e.g. "abc" to "abc".
     */
    suspend fun storedGames(): Map<String, String> = withContext(Dispatchers.IO) {
        val selectedRoot = settingsRepository.settings.first().gamesLocationUri
        if (selectedRoot.isBlank()) {
            val filesDir = context.filesDir
            val gamesDir = File(filesDir, "games")
            gamesDir
                .listFiles()
                ?.filter { directory -> directory.isDirectory }
                ?.associate { directory -> directory.name to directory.absolutePath }
                .orEmpty()
        } else {
            val parent = DocumentFile.fromTreeUri(context, Uri.parse(selectedRoot))
            // Entries without a name are dropped, and a tree that cannot be opened yields an empty
            // map.
            parent?.listFiles()
                ?.filter { document -> document.isDirectory }
                ?.mapNotNull { document -> document.name?.let { name -> name to name } }
                ?.toMap()
                .orEmpty()
        }
    }

    suspend fun ensureInstalledGameReady(state: DownloadStateEntity): DownloadStateEntity =
        withContext(Dispatchers.IO) {
            val settings = settingsRepository.settings.first()
            val selectedRoot = settings.gamesLocationUri
            // With a tree, the tree folder must exist; the local copies are deleted and the row is
            // rewritten to the game-id form.
            if (selectedRoot.isNotBlank()) {
                val root = DocumentFile.fromTreeUri(context, Uri.parse(selectedRoot))
                    ?: error("Games folder is not available")
                val gameFolder = root.findFile(state.gameId)
                if (gameFolder == null || !gameFolder.isDirectory) {
                    error("Installed game folder is missing")
                }
                File(File(context.filesDir, "mounted-games"), state.gameId).deleteRecursively()
                File(File(context.filesDir, "games"), state.gameId).deleteRecursively()
                // Content stays in the selected folder; the game id serves as its path.
                return@withContext state.copy(
                    localPath = state.gameId,
                )
                    .also { downloadStateDao.upsert(it) }
            }
            // Without a tree, the stored path may be a folder, an archive or a single file, and
            // each is turned into a prepared folder at games/<id>.
            val installedFile = File(state.localPath)
            val targetDir = File(File(context.filesDir, "games"), state.gameId)

            val importedDir = when {
                // A folder is prepared where it is, which may be outside games/<id>; the copy
                // below then brings it in.
                installedFile.isDirectory -> prepareFolderContent(installedFile)
                // A zip or gamezip archive, in any letter case, is extracted into a fresh
                // games/<id> and then deleted.
                installedFile.isFile &&
                    (installedFile.extension.equals("gamezip", ignoreCase = true) ||
                        installedFile.extension.equals("zip", ignoreCase = true)) -> {
                    targetDir.deleteRecursively()
                    targetDir.mkdirs()
                    extractor.extract(installedFile, targetDir)
                    installedFile.delete()
                    prepareFolderContent(targetDir)
                }
                // Any other file, such as a lone .swf, is copied into a fresh games/<id> and the
                // original is deleted.
                installedFile.isFile -> {
                    targetDir.deleteRecursively()
                    targetDir.mkdirs()
                    installedFile.copyTo(File(targetDir, installedFile.name), overwrite = true)
                    installedFile.delete()
                    prepareFolderContent(targetDir)
                }
                // The stored path is gone but games/<id> exists, so that folder is prepared
                // instead.
                targetDir.exists() -> prepareFolderContent(targetDir)
                else -> error("Installed content is missing: ${state.localPath}")
            }

            // A folder prepared elsewhere is copied into games/<id>; the original folder is left
            // in place.
            if (importedDir != targetDir) {
                targetDir.deleteRecursively()
                importedDir.copyRecursively(targetDir, overwrite = true)
            }

            // The row always ends with the absolute path of games/<id> and is saved before being
            // returned.
            state.copy(
                localPath = targetDir.absolutePath,
            ).also { downloadStateDao.upsert(it) }
        }

    suspend fun contentRoot(gameId: String, currentPath: String): RuntimeContentRoot =
        withContext(Dispatchers.IO) {
            val selectedRoot = settingsRepository.settings.first().gamesLocationUri
            // Locally the root is the path itself when it is a folder, else its parent, so
            // ".../games/abc/game.swf" gives ".../games/abc".
            if (selectedRoot.isBlank()) {
                val directory = File(currentPath)
                val root = directory.takeIf { it.isDirectory } ?: directory.parentFile
                if (root?.isDirectory == true) {
                    return@withContext LocalContentRoot(root)
                }
                error("Installed content is missing: $currentPath")
            }

            val storageRoot = DocumentFile.fromTreeUri(context, Uri.parse(selectedRoot))
                ?: error("Games folder is not available")

            val gameFolder = storageRoot.findFile(gameId)
                ?.takeIf { document -> document.isDirectory }
                ?: error("Installed game folder is missing")

            // A tree path such as "abc/levels/pack1" becomes "levels/pack1"; a path not starting
            // with "abc/", including plain "abc", becomes empty and the root is the game folder
            // itself.
            val relativePath = currentPath
                .replace('\\', '/')
                .takeIf { path -> path.startsWith("$gameId/") }
                ?.removePrefix("$gameId/")
                .orEmpty()
            // Each segment must already exist as a directory; one missing segment fails the whole
            // lookup.
            val root = relativePath.split('/')
                .filter { segment -> segment.isNotBlank() }
                .fold(gameFolder) { document, segment ->
                    document.findFile(segment)?.takeIf { child -> child.isDirectory }
                        ?: error("Installed content folder is missing: $currentPath")
                }
            SafContentRoot(context, root)
        }

    suspend fun contentSize(gameId: String, currentPath: String): Long =
        withContext(Dispatchers.IO) {
            // The size is the sum of the lengths of the entries files() returns for the root found
            // above.
            contentRoot(gameId, currentPath).files().sumOf { it.length }
        }

    /**
     * The numeric names of the data-pack directories this game has, either in the app files
     * directory or in the user-chosen tree location.
     */
    suspend fun dataPackIds(gameId: String): Set<Int> = withContext(Dispatchers.IO) {
        val location = settingsRepository.settings.first().gamesLocationUri
        val entries: List<String> = if (location.isBlank()) {
            context.filesDir.resolve("games").resolve(gameId).resolve(".data-packs")
                .listFiles().orEmpty().filter { it.isDirectory }.map { it.name }
        } else {
            DocumentFile.fromTreeUri(context, Uri.parse(location))
                ?.findFile(gameId)
                ?.takeIf { it.isDirectory }
                ?.findFile(".data-packs")
                ?.takeIf { it.isDirectory }
                ?.listFiles()
                ?.filter { it.isDirectory }
                ?.mapNotNull { it.name }
                .orEmpty()
        }
        // Names that are not whole numbers are dropped, so folders "3", "12" and "tmp" give {3,
        // 12}.
        entries
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    /**
     * Deletes the game's partial `.zip.part` archives and every data pack that is not a
     * directory named by one of [knownIds] carrying a `.game-data-id` marker.
     */
    suspend fun pruneDataPacks(gameId: String, knownIds: Set<Int>): Unit =
        withContext(Dispatchers.IO) {
            val location = settingsRepository.settings.first().gamesLocationUri
            if (location.isBlank()) {
                val gameDir = context.filesDir.resolve("games").resolve(gameId)
                // Only partial archives at the top of the game folder are removed, not ones inside
                // subfolders.
                gameDir.listFiles().orEmpty()
                    .filter { it.isFile && it.name.endsWith(".zip.part") }
                    .forEach { it.delete() }
                gameDir.resolve(".data-packs").listFiles().orEmpty().forEach { pack ->
                    // A pack is kept only when its id is known and its marker file exists.
                    val isKeepableCompleteExtracted =
                        pack.name.substringBefore('.').toIntOrNull() in knownIds &&
                            pack.isDirectory &&
                            pack.resolve(".game-data-id").isFile
                    if (!isKeepableCompleteExtracted) pack.deleteRecursively()
                }
            } else {
                // A tree or game folder that cannot be found makes the call do nothing.
                val root = DocumentFile.fromTreeUri(context, Uri.parse(location))
                    ?: return@withContext
                val gameDir = root.findFile(gameId)
                    ?.takeIf { it.isDirectory }
                    ?: return@withContext
                gameDir.listFiles()
                    .filter { it.isFile && it.name.orEmpty().endsWith(".zip.part") }
                    .forEach { it.delete() }
                val dataPacksDir = gameDir.findFile(".data-packs")
                    ?.takeIf { it.isDirectory }
                    ?: return@withContext
                dataPacksDir.listFiles().forEach { pack ->
                    // Same rule as the filesDir branch: known id and ".game-data-id" marker present.
                    val isKeepableCompleteExtracted =
                        pack.name.orEmpty().substringBefore('.').toIntOrNull() in knownIds &&
                            pack.isDirectory &&
                            pack.findFile(".game-data-id")?.isFile == true
                    // The same rule is applied to tree entries, which are removed with
                    // DocumentFile.delete.
                    if (!isKeepableCompleteExtracted) pack.delete()
                }
            }
        }

    /** The id stored in the game's `.game-data-id` marker, or `null` when it is missing or unreadable. */
    suspend fun gameDataMarker(gameId: String): Int? = withContext(Dispatchers.IO) {
        val location = settingsRepository.settings.first().gamesLocationUri
        // Read errors are caught, so any failure gives null rather than an exception.
        runCatching {
            if (location.isBlank()) {
                val gameDir = context.filesDir.resolve("games").resolve(gameId)
                gameDir.resolve(".game-data-id")
                    .takeIf { it.isFile }
                    ?.readText()
            } else {
                DocumentFile.fromTreeUri(context, Uri.parse(location))
                    ?.findFile(gameId)
                    ?.findFile(".game-data-id")
                    ?.takeIf { it.isFile }
                    ?.let { context.contentResolver.openInputStream(it.uri) }
                    ?.use { it.readBytes().decodeToString() }
            }
        }
            .getOrNull()
            ?.trim()
            ?.toIntOrNull()
    }

    suspend fun writeGameDataMarker(gameId: String, dataId: Int): Unit = withContext(Dispatchers.IO) {
        val root = settingsRepository.settings.first().gamesLocationUri
        // Failures while writing the marker are ignored.
        runCatching {
            if (root.isBlank()) {
                val gameDir = File(File(context.filesDir, "games"), gameId)
                // Locally the marker is written only when the game folder already exists.
                if (gameDir.isDirectory) File(gameDir, ".game-data-id").writeText(dataId.toString())
                return@runCatching
            }
            val tree = DocumentFile.fromTreeUri(context, Uri.parse(root)) ?: return@runCatching
            val gameDir = tree.findFile(gameId)?.takeIf { it.isDirectory } ?: return@runCatching
            // An existing marker document is reused, and "wt" truncates it, so writing 7 over an
            // old 123 leaves exactly "7".
            val marker = gameDir.findFile(".game-data-id")
                ?: gameDir.createFile("text/plain", ".game-data-id") ?: return@runCatching
            context.contentResolver.openOutputStream(marker.uri, "wt")?.use {
                it.write(dataId.toString().toByteArray())
            }
        }
    }

    suspend fun deleteDataPack(gameId: String, dataId: Int): Unit = withContext(Dispatchers.IO) {
        val root = settingsRepository.settings.first().gamesLocationUri
        if (root.isBlank()) {
            // Only the folder named by the plain decimal id is removed, e.g. .data-packs/7 for id
            // 7.
            File(File(context.filesDir, "games"), gameId)
                .resolve(".data-packs").resolve(dataId.toString()).deleteRecursively()
        } else {
            DocumentFile.fromTreeUri(context, Uri.parse(root))?.findFile(gameId)
                ?.findFile(".data-packs")?.findFile(dataId.toString())?.delete()
        }
    }
    /**
     * Chooses which of two precomputed paths to store, and switches no dispatcher because it only
     * reads the setting.
     */
    suspend fun storedPath(gamesPath: String, localPath: String): String =
        if (settingsRepository.settings.first().gamesLocationUri.isBlank()) localPath else gamesPath

    suspend fun replaceFolder(gameId: String, relativePath: String, source: File): String = withContext(Dispatchers.IO) {
        val root = settingsRepository.settings.first().gamesLocationUri
        // Without a tree the source folder stays where it is and its own path is returned.
        if (root.isBlank()) return@withContext source.absolutePath
        val tree = DocumentFile.fromTreeUri(context, Uri.parse(root)) ?: error("Games folder is not available")
        var parent = tree.findFile(gameId)?.takeIf { it.isDirectory } ?: tree.createDirectory(gameId) ?: error("Could not create game folder")
        // Backslashes become slashes and empty segments are dropped, so "\\levels\\pack1\\" gives
        // [levels, pack1] and the result "abc/levels/pack1".
        val parts = relativePath.replace('\\', '/').trim('/').split('/').filter(String::isNotBlank)
        // Every segment but the last is found or created as a folder along the way.
        parts.dropLast(1).forEach { part ->
            parent = parent.findFile(part)?.takeIf { it.isDirectory } ?: parent.createDirectory(part) ?: error("Could not create game folder")
        }
        val leaf = parts.lastOrNull() ?: error("Content folder path is empty")
        // The leaf folder is replaced rather than merged, so stale files under it do not survive.
        parent.findFile(leaf)?.delete()
        parent = parent.createDirectory(leaf) ?: error("Could not create content folder")
        copyFolderToDocument(source, parent)
        // The local source is deleted only after copyFolderToDocument returns without throwing.
        source.deleteRecursively()
        "$gameId/${parts.joinToString("/")}"
    }

    suspend fun storeFile(gameId: String, relativePath: String, source: File): String? = withContext(Dispatchers.IO) {
        val gamesUri = settingsRepository.settings.first().gamesLocationUri
        // Without a tree the source file stays where it is and its own path is returned.
        if (gamesUri.isBlank()) return@withContext source.absolutePath
        val root = DocumentFile.fromTreeUri(context, Uri.parse(gamesUri))
            ?: return@withContext error("Games folder is not available")
        val gameFolder = root.findFile(gameId)
            ?.takeIf { it.isDirectory }
            ?: root.createDirectory(gameId)
            ?: return@withContext error("Could not create game folder")
        var target = gameFolder
        // Segments are normalized as in replaceFolder, so "maps/level1.swf" creates folder maps
        // and returns "abc/maps/level1.swf".
        val segments = relativePath.replace('\\', '/').trim('/').split('/').filter { it.isNotBlank() }
        segments.dropLast(1).forEach { folder ->
            target = target.findFile(folder)
                ?.takeIf { it.isDirectory }
                ?: target.createDirectory(folder)
                ?: return@withContext error("Could not create game folder")
        }
        // An empty or all-slash path has no file name and throws.
        val name = segments.lastOrNull() ?: return@withContext error("Content file path is empty")
        // A same-named entry is deleted first, so the new document replaces it.
        target.findFile(name)?.delete()
        val document = target.createFile(mimeFor(source.extension), name)
            ?: return@withContext error("Could not create content file")
        context.contentResolver.openOutputStream(document.uri, "wt").use { output ->
            source.inputStream().use { input -> input.copyTo(requireNotNull(output), 65536) }
        }
        // The source is deleted only after the copy into the tree completes.
        source.delete()
        "$gameId/" + segments.joinToString("/")
    }

    private fun mirrorToLocal(source: DocumentFile, target: File): File {
        // The local target is wiped and recreated, so the result holds exactly what the tree
        // folder holds.
        target.deleteRecursively()
        target.mkdirs()
        copyDocumentFolder(source, target)
        return target
    }

    /**
     * A game folder is playable when it has the ready marker or contains an
     * SWF or HTML file outside the overrides folder.
     */
    private fun hasPlayableContent(folder: File): Boolean {
        // The ready marker short-circuits the walk through the folder.
        if (folder.resolve(".mounted-ready").isFile) return true
        return folder.walkTopDown().any {
            it.isFile && (
                it.extension.equals("swf", true) ||
                    it.extension.equals("html", true) ||
                    it.extension.equals("htm", true)
                ) &&
                !it.relativeTo(folder).path.replace('\\', '/').startsWith("overrides/")
        }
    }

    /**
     * Merges one tree folder into another: existing subfolders are reused and same-named files are
     * replaced, while anything that cannot be created is skipped silently rather than thrown.
     */
    private fun copyDocumentFolder(source: DocumentFile, targetFolder: DocumentFile) {
        source.listFiles().forEach { child ->
            if (child.isDirectory) {
                val folderName = child.name.orEmpty()
                val existing = targetFolder.findFile(folderName)?.takeIf { it.isDirectory }
                val target = existing ?: targetFolder.createDirectory(child.name.orEmpty())
                if (target != null) copyDocumentFolder(child, target)
            } else if (child.isFile) {
                val name = child.name.orEmpty()
                targetFolder.findFile(name)?.delete()
                // The extension is the text after the last dot, and a name with no dot maps to
                // application/octet-stream.
                val target = targetFolder.createFile(mimeFor(name.substringAfterLast('.', "")), name)
                if (target != null) {
                    context.contentResolver.openInputStream(child.uri).use { input ->
                        context.contentResolver.openOutputStream(target.uri, "wt").use { output ->
                            requireNotNull(input).copyTo(requireNotNull(output), 65536)
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies a tree folder into a local folder, creating subfolders and overwriting any same-named
     * local files.
     */
    private fun copyDocumentFolder(source: DocumentFile, targetFolder: File) {
        source.listFiles().forEach { child ->
            val name = child.name.orEmpty()
            if (child.isDirectory) {
                val folder = targetFolder.resolve(name)
                folder.mkdirs()
                copyDocumentFolder(child, folder)
            } else if (child.isFile) {
                context.contentResolver.openInputStream(child.uri).use { input ->
                    targetFolder.resolve(name).outputStream().use { output ->
                        requireNotNull(input).copyTo(output, 65536)
                    }
                }
            }
        }
    }

    /**
     * Lower-casing with Locale.ROOT keeps the match the same on every device locale, so "SWF" and
     * "ZIP" map like their lower-case forms, and "html" falls through to application/octet-stream.
     */
    private fun mimeFor(extension: String): String = when (extension.lowercase(Locale.ROOT)) {
        "swf" -> "application/x-shockwave-flash"
        "gamezip", "zip" -> "application/zip"
        else -> "application/octet-stream"
    }
}
