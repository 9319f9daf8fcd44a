package io.pelnoria.swiff.data.repository

import android.content.Context
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.DownloadNotifications
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.dataPackLabel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class DownloadRepository(
  private val context: Context,
  private val downloadStateDao: DownloadStateDao,
  private val gameStorageRepository: GameStorageRepository,
  private val scope: CoroutineScope,
) {
  private val notifications = DownloadNotifications(context)
  private val groupLock = Any()
  private var groupTotal: Int = 0
  private val queueItems = MutableStateFlow<List<DownloadQueueItem>>(emptyList())

  // Ids of data packs found in the game's local ".data-packs" folder plus those known to storage.
  suspend fun removableGameDataIds(gameId: String): Set<Int> = withContext(Dispatchers.IO) {
    val localPath = downloadStateDao.find(gameId)?.localPath.orEmpty()
    val gameRoot = File(localPath)
      .takeIf { it.isDirectory }
    val locallyTrackedIds = gameRoot
      ?.resolve(".data-packs")
      ?.listFiles()
      .orEmpty()
      .filter { it.isDirectory }
      .mapNotNull { it.name.toIntOrNull() }
      .toSet()

    // The union drops ids found in both places.
    locallyTrackedIds + gameStorageRepository.dataPackIds(gameId)
  }

  fun downloadGameData(
    game: GameEntity,
    data: GameDataEntity,
    onInstalled: suspend () -> Unit,
  ): Deferred<Result<Unit>> {
    val id = gameDataDownloadId(game.id, data.id)
    val title = game.title
    val dataPackTitle = dataPackLabel(data)
    return enqueueTask(
      id,
      title,
      dataPackTitle,
      game.platform,
      DownloadItemKind.GAME_DATA,
    ) { _ ->
      runCatching {
        // Only an installed game can take a data pack; any failure here, including this one, comes
        // back as a failed Result rather than being thrown.
        val state = downloadStateDao.find(game.id)
          ?.takeIf { it.status == "installed" }
          ?: error("This game is not installed yet")
        prepareGameData(game, data, state)
        onInstalled()
      }
    }
  }

  private fun showDownloadMessage(
    game: GameEntity,
    message: String,
  ) {
    // Read before the update so the notification keeps the item's last byte counts.
    val item = queueItems.value.firstOrNull { it.game.id == game.id }

    // At most one item per game id is marked active; every other item is cleared.
    queueItems.value = queueItems.value.map {
      if (it.game.id == game.id) it.copy(active = true, statusText = message)
      else it.copy(active = false)
    }
    notifyProgress(game, item?.bytes ?: 0L, item?.totalBytes ?: 0L, message)
  }

  private fun showDownloadStage(
    game: GameEntity,
    stage: DownloadStage,
    persist: Boolean,
  ) {
    // Read before the update; a non-blank earlier status text wins over the stage label in the
    // notification.
    val previousMessage = queueItems.value.firstOrNull { it.game.id == game.id }?.statusText.orEmpty()

    queueItems.value = queueItems.value.map {
      // A new stage restarts byte counts at zero.
      if (it.game.id == game.id) it.copy(active = true, stage = stage, bytes = 0, totalBytes = 0)
      else it.copy(active = false)
    }

    val message = context.getString(
      when (stage) {
        DownloadStage.QUEUED -> R.string.download_stage_queued
        DownloadStage.DOWNLOADING -> R.string.download_stage_downloading
        DownloadStage.FETCHING_FILES -> R.string.download_stage_fetching_files
        DownloadStage.EXTRACTING -> R.string.download_stage_extracting
        DownloadStage.COPYING -> R.string.download_stage_copying
        DownloadStage.FINALIZING -> R.string.download_stage_finalizing
      },
    )
    if (persist) {
      // Runs without waiting; if the game has no stored state, nothing is written. The status is
      // the lowercase stage name, e.g. FETCHING_FILES becomes "fetching_files".
      scope.async {
        val existing = downloadStateDao.find(game.id) ?: return@async null
        downloadStateDao.upsert(
          existing.copy(
            status = stage.name.lowercase(),
            bytesDownloaded = 0,
            totalBytes = 0,
            updatedAt = System.currentTimeMillis(),
          ),
        )
      }
    }

    // With more than one game in the group, a single group notification replaces the per-game one.
    val currentGroupTotal = synchronized(groupLock) { groupTotal }
    val notificationMessage = previousMessage.ifBlank { message }
    if (currentGroupTotal > 1) {
      notifications.showGameGroupStage(currentGroupTotal, game.title, notificationMessage)
    } else {
      notifications.showGameStage(game.id, game.title, notificationMessage)
    }
  }

  private fun showDownloadProgress(
    game: GameEntity,
    bytes: Long,
    totalBytes: Long,
    stage: DownloadStage,
  ) {
    val statusMessage = queueItems.value.firstOrNull { it.game.id == game.id }?.statusText.orEmpty()

    queueItems.value = queueItems.value.map {
      if (it.game.id == game.id) {
        it.copy(
          active = true,
          bytes = bytes,
          totalBytes = totalBytes,
          stage = stage,
        )
      } else {
        it.copy(active = false)
      }
    }
    notifyProgress(game, bytes, totalBytes, statusMessage)
  }
}
