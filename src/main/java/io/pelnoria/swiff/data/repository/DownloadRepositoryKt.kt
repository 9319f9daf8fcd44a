/*
 * Makes sure a J2ME game's download contains the application file that its launch command names,
 * and builds ids for game-data downloads. When that file is not found under the download's content
 * root, it is fetched into the game's official folder and synced to storage. The download row is
 * then saved with its path pointing at that folder.
 */
@file:JvmName("DownloadRepositoryKt")

package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.runtime.LaunchCommandResolver
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.parseKahvibreakLaunch

/**
 * For game "abc" and file 3 this yields "gamedata:abc:3".
 */
internal fun gameDataDownloadId(gameId: String, fileId: Int): String = "gamedata:$gameId:$fileId"

internal suspend fun DownloadRepository.prepareJ2meApplicationBlock(
    application: AdditionalAppEntity?,
    download: DownloadStateEntity?,
    game: GameEntity
): DownloadStateEntity? {
    // Non-J2ME games, or a missing application or download, pass through unchanged.
    if (application == null ||
        download == null ||
        game.platform != CatalogPlatform.J2ME.id
    ) return download

    val launch = parseKahvibreakLaunch(
        path = application.applicationPath,
        args = application.launchCommand
    ) ?: return download
    // A failure here counts as having no content root, so the fetch still runs.
    val contentRoot = runCatching {
        gameStorageRepository.contentRoot(game.id, download.localPath)
    }.getOrNull()
    if (contentRoot != null &&
        LaunchCommandResolver().resolveApplicationFile(launch.fileName, contentRoot) != null
    ) return download

    val officialFolder = gameStorageRepository.officialFolder(game.id).apply { mkdirs() }
    fetchKahvibreakApplication(officialFolder, launch.fileName)
    gameStorageRepository.syncOfficialToStorage(game.id, officialFolder)
    val updated = download.copy(
        localPath = gameStorageRepository.storedPath(game.id, officialFolder.absolutePath),
        updatedAt = System.currentTimeMillis()
    )
    downloadStateDao.upsert(updated)
    Log.d("SwiffDownload", "Prepared J2ME application ${launch.fileName} for ${game.id}")
    return updated
}
