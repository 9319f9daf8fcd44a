package io.pelnoria.swiff.data.repository

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.entity.GameEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadRepository(
    private val context: Context,
    private val downloadStateDao: DownloadStateDao,
    private val gameStorageRepository: GameStorageRepository,
    private val frontendSyncRepository: FrontendSyncRepository,
    private val scope: CoroutineScope
) {
    suspend fun deleteGameData(game: GameEntity, dataId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val installLocation = downloadStateDao.find(game.id)?.localPath
            // If no state row exists or its path is not an existing directory, file removal is
            // skipped but the pack record is still deleted below.
            val installFolder = File(installLocation.orEmpty()).takeIf { it.isDirectory }
            // Data packs live under <install folder>/.data-packs/<dataId>
            installFolder?.resolve(".data-packs")?.resolve(dataId.toString())?.deleteRecursively()
            gameStorageRepository.deleteDataPack(game.id, dataId)
            Log.d("SwiffDownload", "Deleted Data Pack $dataId of ${game.id}")
        }
    }

    suspend fun cleanupIncompleteDownloads() {
        gameStorageRepository.cleanupIncompleteDownloads()
        gameStorageRepository.reconcileConfiguredStorage()
    }

    suspend fun deleteGameFiles(gameId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Records are removed before any files, so a failure during file deletion returns a
            // failed Result with the state row and frontend entry already gone.
            downloadStateDao.delete(gameId)
            frontendSyncRepository.deleteGame(gameId)

            // Clears the app-internal copy; external storage goes through the repository.
            context.filesDir.resolve("games").resolve(gameId).deleteRecursively()
            gameStorageRepository.deleteGameFolder(gameId)

            Log.d("SwiffDownload", "Deleted downloaded files for $gameId")
        }
    }
}
