/*
 * Starts one download per distinct game and returns how many of them succeeded.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.downloadGames(
    games:      List<GameEntity>,
    repository: DownloadRepository,
): Result<Int> = runCatching {
    // Games sharing an id are enqueued once, so ids 1, 1, 2 give two downloads; anything thrown
    // here or by awaitAll becomes a failed Result.
    games.distinctBy { it.id }
        .map { game -> repository.enqueueDownload(game) }
        .awaitAll()
        .count { it.isSuccess }
}
