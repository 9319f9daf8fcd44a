package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class GameStorageRepository(
    private val context: Context,
    private val downloadStateDao: DownloadStateDao,
    private val customGameDao: CustomGameDao,
    private val settingsRepository: SettingsRepository
) {
    // Moves installed and custom games into the tree at targetTreeUri, or back into app storage when it is null.
    suspend fun migrateGamesLocation(targetTreeUri: Uri?) = withContext(Dispatchers.IO) {
        val localGames = context.filesDir
        // A blank stored location means games were in app storage, so there is no previous tree.
        val previousTree = settingsRepository.getSettings().first().gamesLocationUri
            ?.takeIf(String::isNotBlank)
            ?.let { DocumentFile.fromTreeUri(context, Uri.parse(it)) }
        val targetTree = targetTreeUri?.let { DocumentFile.fromTreeUri(context, it) }
        downloadStateDao.installedList().forEach { state ->
            val directSource = localGames.resolve("games").resolve(state.gameId).takeIf(File::exists)
                ?: localGames.resolve("mounted-games").resolve(state.gameId).takeIf(File::exists)
            if (targetTreeUri == null) {
                val destination = localGames.resolve("games").resolve(state.gameId)
                // Skipping the copy when the source already is the destination matters, since the
                // delete on the next line would otherwise remove the only copy.
                if (directSource != null && directSource != destination) {
                    destination.deleteRecursively()
                    directSource.copyRecursively(destination, overwrite = true)
                } else if (previousTree != null) {
                    previousTree.findFile(state.gameId)?.let { mirrorToLocal(it, destination) }
                }
                downloadStateDao.upsert(state.copy(localPath = destination.absolutePath))
            } else {
                val target = targetTree?.let {
                    it.findFile(state.gameId)?.takeIf(DocumentFile::isDirectory) ?: it.createDirectory(state.gameId)
                } ?: error("Could not create game folder")
                // Clears whatever an earlier migration left in the folder so that files from
                // another copy don't mix with the new ones.
                target.listFiles().forEach { it.delete() }
                if (directSource != null) copyFolderToDocument(directSource, target)
                else previousTree?.findFile(state.gameId)?.let { copyDocumentFolder(it, target) }
                // Inside a tree the stored path is just the game id, the folder name under the
                // tree, not an absolute path.
                downloadStateDao.upsert(state.copy(localPath = state.gameId))
            }
        }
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
        // Non-HTML5 games are single .swf files, kept as custom/<id>.swf locally or as a file in
        // an <id> folder in the tree.
        customGameDao.all().filter { it.platform != "HTML5" }.forEach { game ->
            val currentLocal = File(game.localSwfPath).takeIf(File::isFile)
                ?: localGames.resolve("custom").resolve("${game.id}.swf").takeIf(File::isFile)
            val previousFolder = previousTree?.findFile(game.id)
            val previousSwf = previousFolder?.listFiles()
                ?.firstOrNull { it.isFile && (it.name ?: "").endsWith(".swf", ignoreCase = true) }
            if (targetTreeUri == null) {
                val localPath = localGames.resolve("custom").apply { mkdirs() }.resolve("${game.id}.swf")
                if (currentLocal != null && currentLocal != localPath) currentLocal.copyTo(localPath, overwrite = true)
                else if (currentLocal == null && previousSwf != null) {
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
                val fileName = currentLocal?.name ?: previousSwf?.name ?: "${game.id}.swf"
                val swf = folder.createFile("application/x-shockwave-flash", fileName)
                    ?: error("Could not create custom game file")
                // "wt" truncates the file, so a longer earlier file leaves no trailing bytes.
                context.contentResolver.openOutputStream(swf.uri, "wt").use { output ->
                    if (currentLocal != null) FileInputStream(currentLocal).use { it.copyTo(requireNotNull(output), 1024 * 64) }
                    else context.contentResolver.openInputStream(requireNotNull(previousSwf).uri).use { input ->
                        requireNotNull(input).copyTo(requireNotNull(output), 1024 * 64)
                    }
                }
                customGameDao.upsert(game.copy(localSwfPath = game.id))
                // The local file is removed only after the copy and the row update have both
                // succeeded.
                currentLocal?.delete()
            }
        }
    }

}
