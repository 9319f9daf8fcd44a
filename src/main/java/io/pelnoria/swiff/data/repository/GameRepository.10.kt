package io.pelnoria.swiff.data.repository

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.TagEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

class GameRepository(
    private val context: Context,
    internal val database: SwiffDatabase,
    internal val settingsRepository: SettingsRepository,
    private val gameIdentityMergeRepository: GameIdentityMergeRepository
) {

    suspend fun syncDatabaseModules(
        requestedPlatforms: Set<CatalogPlatform>,
        fullResync: Set<CatalogPlatform>,
        onProgress: suspend (String) -> Unit
    ): Result<Int> {
        return try {
            val platforms = requestedPlatforms
            if (platforms.isEmpty() || !platforms.all { it in CatalogPlatform.flashpointPlatforms }) {
                throw IllegalStateException("No supported Flashpoint modules were selected")
            }
            val settings = settingsRepository.getSettings().first()
            Log.d("Database", "Starting Flashpoint database sync modules=${platforms.joinToString { it.id }} full=${fullResync.joinToString { it.id }}")
            val databaseDir = File(context.filesDir, "database")
            val batchDir = File(databaseDir, "batches")
            databaseDir.mkdirs()
            batchDir.mkdirs()
            // Leftover batch files from an earlier run are removed before new batches are written.
            batchDir.listFiles()?.forEach { it.delete() }
            // A platform is imported from scratch when a full resync was requested or it was never initialized.
            val forceFullByPlatform = platforms.associateWith { it in fullResync || !isPlatformInitialized(it) }
            // One shared lower bound covers all platforms, so the oldest sync time wins, and any
            // forced platform drops it to 0. Example: last syncs 5000 and 2000 give 2000.
            val after = platforms.minOf { platform ->
                if (forceFullByPlatform[platform] == true) 0L else settings.lastDbSync(platform)
            }
            val afterIsoUtc = if (after <= 0L) "1970-01-01" else utcFromMillis(after)
            val checkpoint = settings.dbSyncCheckpoint
                ?.takeIf { it.after == after && it.cursors.size == 4 && it.modules == platforms.map { platform -> platform.id }.toSet() }
            val cursors = checkpoint?.cursors ?: emptyList()
            // A resumed run keeps the checkpoint's upper bound, which later becomes each
            // platform's last sync time.
            val before = checkpoint?.before?.takeIf { it > 0L } ?: System.currentTimeMillis()
            if (checkpoint != null) {
                Log.d("Database", "Resuming from checkpoint cursors=${cursors.joinToString()} after=$afterIsoUtc")
            }
            val totals = syncMetadataBatches(batchDir, afterIsoUtc, after, before, cursors, platforms, onProgress).also {
                applyPlatformOverrides()
            }
            Log.d("Database", "Parsed ${totals.totals.entries.joinToString { (platform, count) -> "${platform.id}=$count" }}")
            platforms.forEach { platform ->
                if (forceFullByPlatform[platform] == true && database.gameDao().countGamesByPlatform(platform.id) <= 0) {
                    throw IllegalStateException("No supported games were returned by one or more selected modules")
                }
            }
            onProgress("Merging imported games")
            gameIdentityMergeRepository.mergeNewgroundsImports().takeIf { it > 0 }?.let {
                Log.i("Database", "Merged $it Newgrounds imports into Flashpoint entries")
            }
            onProgress("Saving tags")
            database.tagDao().upsertAll(totals.tags.map { TagEntity(it, "") })

            syncGotd(databaseDir, onProgress)
            syncPlaylists(databaseDir, onProgress)
            onProgress("Saving database to app storage")
            platforms.forEach { platform ->
                settingsRepository.setLastDbSync(platform, before)
                settingsRepository.markDatabaseReady(platform)
            }
            // Cleared only after every platform is saved, so a failure above leaves the checkpoint
            // to resume from.
            settingsRepository.clearDbSyncCheckpoint()
            val total = totals.totals.values.sum()
            Log.d("Database", "Inserted $total entries into Room")
            Result.success(total)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as an
            // ordinary sync failure.
            throw e
        } catch (e: Throwable) {
            Log.e("Database", "Database sync failed: ${e.message}", e)
            Result.failure(e)
        }
    }
}
