package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.linux.FlashProjector
import io.pelnoria.swiff.linux.wine.WinePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption

class MainViewModel(private val container: AppContainer) : ViewModel() {
  /** Deletes the platform's catalog and clears its pending update count. */
  fun deleteCatalog(
    platform: CatalogPlatform,
    onComplete: (Boolean, String?) -> Unit = { _, _ -> },
  ) {
    viewModelScope.launch {
      val result = container.gameRepository.deleteCatalog(platform)
      // The pending count is cleared whether or not the delete succeeded.
      updateCounts.getValue(platform).value = null
      onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
  }

  fun deleteFlashpointCatalog(onFinished: (Boolean, String?) -> Unit = { _, _ -> }) {
    viewModelScope.launch { deleteFlashpointCatalogWork(onFinished) }
  }

  fun clearFlashpointCheckpoint(onFinished: (Boolean, String?) -> Unit = { _, _ -> }) {
    viewModelScope.launch { clearFlashpointCheckpointWork(onFinished) }
  }

  suspend fun managedDataSizes(customGames: List<CustomGameEntity>): Map<String, Long> = withContext(Dispatchers.IO) {
    val context = container.appContext

    // SQLite keeps write-ahead and shared-memory files beside the main file, so all three are
    // summed; any that is absent adds zero.
    val database = listOf("", "-wal", "-shm")
      .sumOf { suffix -> context.getDatabasePath("swiff.db$suffix").takeIf(File::isFile)?.length() ?: 0L }
    mutableMapOf<String, Long>().apply {
      // Both catalogs live in the same database file, so each reports its whole size.
      put("database-flashpoint", database)
      put("database-kahvibreak", database)
      put(
        "database-flashpoint-checkpoint",
        database +
          context.filesDir.resolve("database").resolve("batches").directorySize(),
      )
      put("runtime-rootfs", WinePaths.rootfs(context).directorySize())
      put("runtime-player", FlashProjector.store(context).directorySize())
      put("runtime-navigator", io.pelnoria.swiff.linux.FlashpointNavigator.browserStore(context).directorySize())
      put("runtime-flash-plugin", io.pelnoria.swiff.linux.FlashpointNavigator.pluginStore(context).directorySize())
      put("runtime-unity-plugin", io.pelnoria.swiff.linux.FlashpointNavigator.unityStore(context).directorySize())
      put("runtime-shockwave-player", io.pelnoria.swiff.linux.ShockwaveProjector.store(context).directorySize())

      // When the installed content cannot be measured, the larger of the recorded total and
      // downloaded byte counts stands in.
      container.downloadRepository.installedStates().forEach { game ->
        put(
          "game-${game.gameId}",
          runCatching { container.gameStorageRepository.contentSize(game.gameId, game.localPath) }
            .getOrDefault(game.totalBytes.coerceAtLeast(game.bytes)),
        )
      }
      // Custom games have no recorded size, so a failed measurement reports zero.
      customGames.forEach { game ->
        put("custom-${game.id}", runCatching { container.gameStorageRepository.contentSize(game.id, game.localSwfPath) }.getOrDefault(0L))
      }
    }
  }

  private fun File.directorySize(): Long {
    // A missing path or a plain file reports zero.
    if (!isDirectory) return 0L

    // Files.walk holds directory handles open until the stream is closed. Symbolic links are
    // skipped, so linked content is not counted, and a file that cannot be sized counts as zero.
    return Files.walk(toPath()).use { paths ->
      paths
        .filter { Files.isRegularFile(it, LinkOption.NOFOLLOW_LINKS) }
        .mapToLong { path -> runCatching { Files.size(path) }.getOrDefault(0L) }
        .sum()
    }
  }
}
