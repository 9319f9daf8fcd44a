package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class GameRepository(
    private val database: SwiffDatabase,
    private val apiClient: FlashpointApiClient,
    private val settingsRepository: SettingsRepository
) {
    suspend fun checkDatabaseUpdates(platform: CatalogPlatform): Int {
        // An uninitialized platform ignores any stored sync time, so the count covers the whole
        // catalog.
        val lastDbSync = if (isPlatformInitialized(platform)) {
            settingsRepository.getSettings().first().lastDbSync(platform)
        } else {
            0L
        }
        // A zero or negative sync time counts every change since the epoch date.
        val since = if (lastDbSync <= 0L) "1970-01-01" else utcFromMillis(lastDbSync)
        return apiClient.updateCount(apiClient.executeText(apiClient.gamesUpdateCountRequest(since)))
    }

    private suspend fun syncMetadataBatches(
        workingDir: File,
        updateBaseDate: String,
        headerUpdateCount: Long,
        lastDbSync: Long,
        cursors: List<String>,
        platforms: Set<CatalogPlatform>,
        progress: suspend (String) -> Unit
    ): SyncResult {
        val updateBefore = utcFromMillis(lastDbSync)
        val activePlatformNames = platforms.mapTo(linkedSetOf()) { it.id }
        val maxCheckedByPlatform = platforms.associateWith { 0 }.toMutableMap()
        // Always four shards; a shard with no saved cursor starts from its own boundary.
        val effectiveCursors = List(4) { shard ->
            cursors.getOrNull(shard) ?: shardBoundary(shard, 4)
        }
        var processedTotal = 0
        var downloadedTotal = 0L
        var rawGameCount = 0
        var batchCount = 0
        var cursorCount = 0L
        val changedGameIds = linkedSetOf<String>()
        val selectedIds = platforms.mapTo(linkedSetOf()) { it.id }
        // If the count request fails, this is 0, which only drops the percentage from progress
        // text.
        val expectedUpdates = runCatching {
            apiClient.updateCount(apiClient.executeText(apiClient.gamesUpdateCountRequest(updateBaseDate)))
        }.getOrDefault(0)
        Log.d("Database", "Expected update count=$expectedUpdates before=$updateBefore cursors=${effectiveCursors.joinToString()}")
        database.suspendSearchIndex()
        try {
            coroutineScope {
                // A bounded buffer, so downloaders suspend on send when the writer falls behind.
                val writeQueue = Channel<JsonGameStage>(capacity = Channel.BUFFERED)
                val writer = launch(Dispatchers.IO) {
                    // Only this coroutine touches processedTotal, batchCount, changedGameIds and
                    // maxCheckedByPlatform, so these need no locking.
                    for (item in writeQueue) {
                        val stage = item.stage
                        processedTotal += stage.processedCount
                        batchCount += 1
                        stage.summariesByPlatform.forEach { (platformId, games) ->
                            if (platformId !in activePlatformNames) return@forEach
                            database.updateGameSummaries(games)
                        }
                        changedGameIds += stage.gameIds
                        stage.maxCheckedMiddleByPlatform.forEach { (platformId, maxMiddleId) ->
                            val platform = platforms.firstOrNull { it.id == platformId } ?: return@forEach
                            // Batches from the four shards arrive in any order, so keep the
                            // running maximum rather than the latest value.
                            maxCheckedByPlatform[platform] = max(maxCheckedByPlatform[platform] ?: 0, maxMiddleId)
                        }
                        if (expectedUpdates > 0) {
                            // For example, 250 processed of 1,000 expected gives 25.0.
                            val pct = processedTotal.toDouble() / expectedUpdates * 100.0
                            progress(
                                "Found ${processedTotal.formatCount()} of ${expectedUpdates.formatCount()} changes (${pct.formatPercent()}%), saving ${stage.summariesByPlatform.values.sumOf { it.size }.formatCount()} filtered games"
                            )
                        } else {
                            progress("Saving ${stage.summariesByPlatform.values.sumOf { it.size }.formatCount()} filtered games")
                        }
                    }
                }
                val workerCount = effectiveCursors.size
                val processBatch: suspend (Int, String, List<JsonGame>, Boolean) -> JsonGameStage? = processBatch@{ shard, batchLabel, batch, forceUpdateAll ->
                    if (batch.isEmpty()) return@processBatch null
                    val stage = parseAndStageJsonGames(workingDir, batchLabel, forceUpdateAll, selectedIds, expectedUpdates, progress)
                    JsonGameStage(shard, batchLabel, -1, stage)
                }
                val workers = List(workerCount) { shard ->
                    launch(Dispatchers.IO) {
                        var modifiedAfter = effectiveCursors[shard]
                        if (lastDbSync <= 0L) {
                            progress("Downloading shard ${shard + 1}/$workerCount modified after ${modifiedAfter.shortTimestamp()}")
                        } else {
                            progress("Downloading shard ${shard + 1}/$workerCount modified after ${modifiedAfter.shortTimestamp()} before ${updateBefore.shortTimestamp()}")
                        }
                        apiClient.downloadGameBatchesByModifiedSince(
                            updateBefore = updateBefore,
                            modifiedAfter = modifiedAfter
                        ) { raw, _, maxDateModified, totalCount, _ ->
                            val nextModifiedAfter = maxDateModified
                                ?.takeIf { it != modifiedAfter }
                                ?.advanceOneMillisecond()
                            // With no further date, the cursor falls back to the shard boundary.
                            modifiedAfter = nextModifiedAfter ?: shardBoundary(shard, workerCount)
                            val rawFile = File(raw)
                            cursorCount += 1L
                            downloadedTotal += rawFile.length()
                            progress("Downloaded ${rawFile.length().formatBytes()} for shard ${shard + 1}/$workerCount, batches=${cursorCount.formatCount()} of ${totalCount.formatCount()}")
                            val batch = parseJsonGames(rawFile)
                            rawGameCount += batch.size
                            // An empty batch stops downloads for this shard.
                            if (batch.isEmpty()) return@downloadGameBatchesByModifiedSince false
                            processBatch(shard, raw, batch, false)?.let { stage ->
                                writeQueue.send(stage)
                            }
                            // Returning true asks for another batch, and only happens when the
                            // cursor moved forward.
                            nextModifiedAfter != null
                        }
                    }
                }
                // All workers must finish before the queue closes, or a late send would fail on
                // the closed channel.
                workers.forEach { it.join() }
                writeQueue.close()
                // The writer drains what is still queued before this returns.
                writer.join()
            }
        } finally {
            // Runs on failure and cancellation too, so the search index is never left suspended.
            database.restoreSearchIndex()
        }
        Log.d(
            "Database",
            "Downloaded $rawGameCount raw games in $batchCount batches bytes=$downloadedTotal keptTotal=$processedTotal"
        )
        return SyncResult(maxCheckedByPlatform, changedGameIds)
    }

    private suspend fun syncGotd(workingDir: File, progress: suspend (String) -> Unit) {
        val file = File(workingDir, "gotd.json")
        progress("Downloading Game of the Day")
        try {
            apiClient.downloadToFile(apiClient.gotdRequest(), file)
            val entries = apiClient.parseGotdFile(file)
            val existingIds = gamesByIds(entries.map { it.id }).map { it.id }.toSet()
            database.gotdDao().upsertAll(entries)
            Log.d("Database", "Saved gotd entries=${entries.size}")
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            Log.e("Database", "GOTD sync failed: ${exception.message}", exception)
        }
    }
}
