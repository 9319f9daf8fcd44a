package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.remote.KahvibreakArchive
import java.io.File
import java.io.FileOutputStream
import kotlin.io.buffered
import kotlin.io.copyTo
import kotlin.io.resolve
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadRepository(
  private val kahvibreakArchive: KahvibreakArchive,
  private val scope: CoroutineScope,
) {
  // Copies the J2ME application (and its .jad descriptor, if present) from the
  // Kahvibreak archive into the game folder and returns the number of bytes written.
  private suspend fun fetchKahvibreakApplication(
    gameFolder: File,
    fileName: String,
    onProgress: suspend (Long, Long) -> Unit,
  ): Long =
    withContext(Dispatchers.IO) {
      // One release is reused so the application and descriptor lookups use the same release.
      val release = kahvibreakArchive.release()
      val entry =
        kahvibreakArchive.find(
          release,
          "Games/$fileName",
        )
          ?: error("The Kahvibreak archive does not contain $fileName")

      val targetFile = resolveInsideFolder(gameFolder, fileName)
      var bytesDownloaded = 0L

      Log.d("SwiffDownload", "Downloading J2ME application entry=${entry.name} size=${entry.size}")
      onProgress(0L, entry.size)

      kahvibreakArchive.open(entry).use { inputStream ->
        FileOutputStream(targetFile).buffered().use { fileOutputStream ->
          val buffer = ByteArray(65_536)
          while (true) {
            val bytesRead = inputStream.read(buffer)
            if (bytesRead < 0) break

            fileOutputStream.write(buffer, 0, bytesRead)
            bytesDownloaded += bytesRead
            onProgress(bytesDownloaded, entry.size)
          }
        }
      }

      // The check runs only after the whole copy, so an invalid file fails the call.
      if (!isValidMidlet(targetFile)) {
        error("The downloaded file is not a valid J2ME application")
      }

      // Swaps a trailing ".jar" for ".jad", so "game.jar" becomes "game.jad"; a name without
      // ".jar" just gains ".jad".
      val descriptorName = fileName.removeSuffix(".jar") + ".jad"
      kahvibreakArchive
        .find(release, "Games/$descriptorName")
        ?.also { descriptorEntry ->
          kahvibreakArchive.open(descriptorEntry).use { descriptorStream ->
            FileOutputStream(
              resolveInsideFolder(gameFolder, descriptorEntry.name.removePrefix("Games/")),
            ).use { descriptorOutputStream ->
              descriptorStream.copyTo(descriptorOutputStream)
            }
          }
        }

      // This count covers only the application, not the descriptor.
      bytesDownloaded
    }

  private fun resolveInsideFolder(folder: File, name: String): File {
    val base = folder.canonicalFile
    val target = folder.resolve(name)
    val canonicalTarget = target.canonicalFile
    // Comparing canonical paths rejects names that escape the folder through "..", absolute paths
    // or symlinks, and rejects a name that resolves to the folder itself.
    if (canonicalTarget == base || !canonicalTarget.toPath().startsWith(base.toPath())) {
      error("The archive entry $name points outside the game folder")
    }
    return target
  }

  suspend fun prepareJ2meApplication(
    game: GameEntity,
    additionalApp: AdditionalAppEntity,
    downloadState: DownloadStateEntity,
  ): DownloadStateEntity =
    withContext(Dispatchers.IO) {
      prepareJ2meApplicationBlock(additionalApp, downloadState, game)
    }

  private suspend fun performJ2meDownload(
    game: GameEntity
  ): Result<Unit> = withContext(Dispatchers.IO) {
    performJ2meDownloadBlock(game)
  }
}
