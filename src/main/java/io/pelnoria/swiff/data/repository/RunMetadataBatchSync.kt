/*
 * Drains a sharded metadata download into Room for one sync window. Four reader coroutines on
 * Dispatchers.IO each run readMetadataShard over one slice of the id space, starting from a
 * snapshot of the cursors, and send finished batches through a channel. One more coroutine closes
 * the channel once all readers have ended. The calling coroutine parses each batch file, keeps
 * games of the selected platforms up to the shard's end, and writes them in one transaction. It
 * then updates counters, tags and totals through the shared Ref holders and map, advances that
 * shard's cursor, and saves the cursors periodically as a resumable checkpoint.
 */
package io.pelnoria.swiff.data.repository

import android.util.Log
import androidx.room.withTransaction
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/** One metadata window, read by four parallel readers. Batches are
 *  handled as they arrive, in completion order, so a slow shard cannot stall
 *  saving for the others. */
internal suspend fun GameRepository.runMetadataBatchSync(
    scope: CoroutineScope,
    cursors: MutableList<String>,
    bytes: Ref.LongRef,
    rawTotal: Ref.IntRef,
    batchIndex: Ref.IntRef,
    onProgress: suspend (String) -> Unit,
    total: Ref.IntRef,
    expected: Int,
    tags: LinkedHashSet<String>,
    checkpointAt: Ref.LongRef,
    beforeMillis: Long,
    afterMillis: Long,
    moduleIds: Set<String>,
    batchesFolder: File,
    after: String,
    before: String,
    platformIds: Set<String>,
    platforms: Set<CatalogPlatform>,
    totals: MutableMap<CatalogPlatform, Int>,
) {
    // With capacity 2, readers suspend in send once two batches are waiting to be saved.
    val channel = Channel<GameRepository.MetadataBatch>(2)
    // Readers get a copy because the loop below rewrites cursors while they run.
    val snapshot = cursors.toList()
    val producers = (0 until 4).map { shard ->
        scope.launch(Dispatchers.IO) {
            readMetadataShard(
                shard = shard,
                cursors = snapshot,
                batchesDir = batchesFolder,
                settleBound = after,
                releaseBound = before,
                out = channel,
            )
        }
    }
    // Closing the channel after every reader has joined is what ends the for loop below.
    scope.launch { producers.forEach { it.join() }; channel.close() }

    for (batch in channel) {
        val file = batch.file
        // A batch without a file marks its shard as finished; only its cursor is stored.
        if (file == null) {
            cursors[batch.shard] = batch.cursor
            Log.d("Database", "Shard ${batch.shard} finished")
            continue
        }

        bytes.element += batch.bytes
        rawTotal.element += batch.rawCount
        batchIndex.element += 1
        onProgress(
            "Reading ${total.element} games (${progressPercent(rawTotal.element, expected)}%)",
        )

        // Database work runs serially, but on a finished batch while the
        // readers are already fetching the next ones.
        val parsed = apiClient.parseGamesFile(file)
        // Ids past shardEnd belong to the next shard and are skipped, so no game is counted twice.
        // Ids are lowercased to compare with the lowercase boundaries.
        val kept = parsed.games.filter { game ->
            game.platform in platformIds && game.id.lowercase() <= batch.shardEnd
        }
        if (kept.isNotEmpty()) {
            val ids = kept.mapTo(mutableSetOf()) { it.id }
            val additionalApps = parsed.additionalApps.filter { it.gameId in ids }
            val gameData = parsed.gameData.filter { it.gameId in ids }
            // Games, their additional apps and their game data are committed together or not at
            // all.
            database.withTransaction {
                MetadataBatchUpsert(this, kept, additionalApps, gameData).upsert()
            }
            tags.addAll(kept.flatMap { it.tags })
            kept.groupingBy { it.platform }.eachCount().forEach { (id, count) ->
                val cp = platforms.first { it.id == id }
                totals[cp] = totals.getValue(cp) + count
            }
            total.element += kept.size
        }
        // The file is deleted and the cursor advanced only after the transaction, so a saved
        // checkpoint never points past rows that are not yet stored.
        file.delete()
        cursors[batch.shard] = batch.cursor
        onProgress(
            "Reading ${total.element} games (${progressPercent(rawTotal.element, expected)}%)",
        )
        Log.d(
            "Database",
            "Saved shard=${batch.shard} batch=${batchIndex.element} kept=${kept.size} " +
                "rawTotal=${rawTotal.element} total=${total.element}",
        )

        // Throttled checkpoint of the shard cursors.
        val now = System.currentTimeMillis()
        // For example, after a save at 0 ms, batches finishing at 1,200 and 2,900 ms skip saving,
        // and the one at 3,100 ms saves.
        if (now - checkpointAt.element >= CHECKPOINT_INTERVAL_MILLIS) {
            checkpointAt.element = now
            settingsRepository.saveDbSyncCheckpoint(
                DbSyncCheckpoint(cursors.toList(), beforeMillis, afterMillis, moduleIds),
            )
        }
    }

    // Settle any cursor deltas between the last throttled save and the end.
    settingsRepository.saveDbSyncCheckpoint(
        DbSyncCheckpoint(cursors.toList(), beforeMillis, afterMillis, moduleIds),
    )
}
