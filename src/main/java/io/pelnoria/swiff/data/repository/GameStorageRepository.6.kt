package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.runtime.GamePackageExtractor
import io.pelnoria.swiff.data.runtime.LocalContentRoot
import io.pelnoria.swiff.data.runtime.RuntimeContentRoot
import io.pelnoria.swiff.data.runtime.SafContentRoot
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class GameStorageRepository(
    private val context: Context,
    private val downloadStateDao: DownloadStateDao,
    private val settingsRepository: SettingsRepository,
) {
    /**
     * Local entries map folder name to absolute path; selected-folder entries map name to name,
     * because those games are found by name under the chosen tree. A missing games directory gives
     * an empty map.
     */
    suspend fun storedGames(): Map<String, String> = withContext(Dispatchers.IO) {
        val selectedRoot = settingsRepository.getSettings().first().gamesLocationUri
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
            parent?.listFiles()
                ?.filter { document -> document.isDirectory }
                ?.mapNotNull { document -> document.name?.let { name -> name to name } }
                ?.toMap()
                .orEmpty()
        }
    }

    suspend fun ensureInstalledGameReady(state: DownloadStateEntity): DownloadStateEntity =
        withContext(Dispatchers.IO) {
            val settings = settingsRepository.getSettings().first()
            val selectedRoot = settings.gamesLocationUri
            if (selectedRoot.isNotBlank()) {
                val root = DocumentFile.fromTreeUri(context, Uri.parse(selectedRoot))
                    ?: error("Games folder is not available")
                val gameFolder = root.findFile(state.gameId)
                if (gameFolder == null || !gameFolder.isDirectory) {
                    error("Installed game folder is missing")
                }
                // Drop private copies so the selected folder holds the only content for this game.
                File(File(context.filesDir, "mounted-games"), state.gameId).deleteRecursively()
                File(File(context.filesDir, "games"), state.gameId).deleteRecursively()
                // Content stays in the selected folder; the game id serves as its path.
                return@withContext state.copy(
                    localPath = state.gameId,
                )
                    .also { downloadStateDao.upsert(it) }
            }
            val installedFile = File(state.localPath)
            val targetDir = File(File(context.filesDir, "games"), state.gameId)

            val importedDir = when {
                installedFile.isDirectory -> prepareFolderContent(installedFile)
                // The extension check ignores case, so "GAME.ZIP" is extracted too; any other
                // single file is copied as is.
                installedFile.isFile &&
                    (installedFile.extension.equals("gamezip", ignoreCase = true) ||
                        installedFile.extension.equals("zip", ignoreCase = true)) -> {
                    // Clear the target first so files from an earlier install don't mix with the
                    // new content.
                    targetDir.deleteRecursively()
                    targetDir.mkdirs()
                    extractor.extract(installedFile, targetDir)
                    // The source is deleted only after extraction returns; a thrown error keeps
                    // it.
                    installedFile.delete()
                    prepareFolderContent(targetDir)
                }
                installedFile.isFile -> {
                    targetDir.deleteRecursively()
                    targetDir.mkdirs()
                    installedFile.copyTo(File(targetDir, installedFile.name), overwrite = true)
                    installedFile.delete()
                    prepareFolderContent(targetDir)
                }
                // No source is left, but an earlier import is still in place, so reuse it.
                targetDir.exists() -> prepareFolderContent(targetDir)
                else -> error("Installed content is missing: ${state.localPath}")
            }

            // When the prepared folder isn't targetDir itself, copy it there so localPath always
            // ends inside filesDir/games.
            if (importedDir != targetDir) {
                targetDir.deleteRecursively()
                importedDir.copyRecursively(targetDir, overwrite = true)
            }

            state.copy(
                localPath = targetDir.absolutePath,
            ).also { downloadStateDao.upsert(it) }
        }

    suspend fun contentRoot(gameId: String, currentPath: String): RuntimeContentRoot =
        withContext(Dispatchers.IO) {
            val selectedRoot = settingsRepository.getSettings().first().gamesLocationUri
            if (selectedRoot.isBlank()) {
                val directory = File(currentPath)
                // currentPath may name a file inside the content; its parent then serves as the
                // root.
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

            // Example: "g1\web\app" with gameId "g1" gives "web/app". A path without the "g1/"
            // prefix, such as "g1" alone, gives "" and the game folder itself.
            val relativePath = currentPath
                .replace('\\', '/')
                .takeIf { path -> path.startsWith("$gameId/") }
                ?.removePrefix("$gameId/")
                .orEmpty()
            // Blank segments from doubled or trailing slashes are skipped; every other segment
            // must be an existing directory.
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
            // An empty content root sums to 0.
            contentRoot(gameId, currentPath).files().sumOf { it.length }
        }

    private val extractor = GamePackageExtractor(context)
}
