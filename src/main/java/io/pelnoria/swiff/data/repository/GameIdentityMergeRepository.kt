/*
 * Folds custom Newgrounds imports into the catalogue games that point at the same portal entry.
 * For each custom game with a portal id, the single matching catalogue game receives a copy of the
 * imported content, the merged save data and the game cache. Settings, layouts, metadata, medals,
 * play history, download state and an additional-app entry then move over in one Room transaction,
 * which ends by deleting the custom row. File copies and save merges happen before that
 * transaction, and cleanup of the old content and cache happens after it commits. If anything
 * fails before the commit, the custom row stays and can be merged on a later call.
 */
package io.pelnoria.swiff.data.repository

import android.util.Log
import androidx.room.withTransaction
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.runtime.SavedataRepository
import io.pelnoria.swiff.data.runtime.customFlashSaveNamespace
import io.pelnoria.swiff.data.runtime.flashSaveNamespace
import io.pelnoria.swiff.data.runtime.html5SaveNamespace
import io.pelnoria.swiff.data.runtime.newgroundsCustomSaveNamespace
import io.pelnoria.swiff.data.runtime.newgroundsHtml5SaveNamespace
import io.pelnoria.swiff.domain.DeviceArchitecture
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no state beyond its collaborators; merged custom rows are deleted, so repeated calls only
 * see imports that were not merged yet.
 */
class GameIdentityMergeRepository(
    private val database: SwiffDatabase,
    private val gameStorageRepository: GameStorageRepository,
    private val savedataRepository: SavedataRepository,
    private val newgroundsRepository: NewgroundsRepository,
    private val frontendSyncRepository: FrontendSyncRepository
) {
    /**
     * Returns how many imports were merged in this call. Each custom game is tried on its own, so
     * one failure does not stop the rest, and skipped or failed games are not counted.
     */
    suspend fun mergeNewgroundsImports(): Int {
        var merged = 0
        database.customGameDao().all()
            .filter { it.portalId.isNotBlank() }
            .forEach { custom ->
                val candidates = database.gameDao()
                    .gamesBySourceFragment("/portal/view/${custom.portalId}", DeviceArchitecture.visiblePlatformIds)
                    .filter { newgroundsRepository.containsPortalId(it.source, custom.portalId) }
                // Matches on the same runtime platform win over any other portal match.
                val sameRuntime = candidates.filter { it.platform.equals(custom.platform, ignoreCase = true) }
                // Falls back to every portal match when none shares the platform. Example:
                // candidates A(Flash) and B(HTML5) with a Flash import give [A]; candidates
                // B(HTML5) and C(HTML5) with a Flash import give [B, C].
                val target = if (sameRuntime.isNotEmpty()) sameRuntime else candidates
                // With no match the import is skipped quietly. With two or more it is logged and
                // skipped, so only a unique target is merged.
                if (target.size != 1) {
                    if (target.size > 1) {
                        Log.w("Database", "Newgrounds merge skipped portal=${custom.portalId} ambiguous=${target.size}")
                    }
                    return@forEach
                }
                val replacement = target.single()
                try {
                    // The returned localPath and bytes are reused for the download state written
                    // inside the transaction.
                    val content = gameStorageRepository.copyNewgroundsImport(custom, replacement.id, custom.portalId)
                    // Any platform other than HTML5 is treated as Flash; either way the namespace
                    // is keyed by the catalogue game id.
                    val ownGameNamespace = if (custom.platform.equals("HTML5", true)) {
                        html5SaveNamespace(replacement.id)
                    } else {
                        flashSaveNamespace(replacement.id)
                    }
                    // Covers every namespace the import may have saved under; the sha256-keyed
                    // Flash namespace is only added when a hash exists.
                    val sourceNamespaces = buildList {
                        add(newgroundsCustomSaveNamespace(custom.portalId))
                        add(newgroundsHtml5SaveNamespace(custom.portalId))
                        add(html5SaveNamespace(custom.id))
                        if (custom.sha256.isNotBlank()) {
                            add(customFlashSaveNamespace(custom.sha256))
                        }
                    }
                    // getOrThrow turns a failed save merge into an exception, so the outer catch
                    // logs it before any database row has changed.
                    savedataRepository.mergeSaveScopes(sourceNamespaces, ownGameNamespace).getOrThrow()
                    newgroundsRepository.copyGameCache(custom.id, replacement.id)
                    // Moves all per-game data of the custom import over to the catalogue game.
                    database.withTransaction {
                        val oldPreferences = database.gameSettingsDao().find(custom.id)
                        val currentPreferences = database.gameSettingsDao().find(replacement.id)
                        // Layout ids embed the game id, so the import's own gamepad layout needs a
                        // new id. Example: portal 123, custom 7 and replacement 42 turn
                        // "newgrounds:123:7:gamepad" into "newgrounds:123:42:gamepad".
                        val oldCustomLayoutId = "newgrounds:${custom.portalId}:${custom.id}:gamepad"
                        val migratedLayoutId = "newgrounds:${custom.portalId}:${replacement.id}:gamepad"
                        database.onScreenLayoutDao().forGame(custom.id).forEach {
                            database.onScreenLayoutDao().upsert(it.copy(gameId = replacement.id))
                        }
                        database.gamepadLayoutDao().forGame(custom.id)
                            .distinctBy { it.id }
                            .forEach { layout ->
                            val newLayoutId = if (layout.id == oldCustomLayoutId) migratedLayoutId else layout.id
                            database.gamepadLayoutDao().upsert(
                                layout.copy(
                                    id = newLayoutId,
                                    originGameId = if (layout.originGameId == custom.id) replacement.id else layout.originGameId,
                                    gameId = replacement.id,
                                )
                            )
                            // The row under the new id is written before the old id is deleted, so
                            // the layout is never missing inside the transaction.
                            if (newLayoutId != layout.id) {
                                database.gamepadLayoutDao().delete(layout.id)
                            }
                        }
                        // The import's settings win over the catalogue game's own; defaults are
                        // used only when neither game has a row.
                        val preferences = oldPreferences ?: currentPreferences ?: GameSettingsEntity(replacement.id)
                        val migratedGamepadLayoutId =
                            if (preferences.gamepadLayoutId == oldCustomLayoutId) {
                                migratedLayoutId
                            } else {
                                preferences.gamepadLayoutId
                            }
                        // Selects the additional app added at the end of this transaction, so the
                        // Newgrounds build is the one chosen for the catalogue game.
                        database.gameSettingsDao().upsert(
                            preferences.copy(
                                gameId = replacement.id,
                                gamepadLayoutId = migratedGamepadLayoutId,
                                selectedAdditionalAppId = newgroundsRepository.appId(custom.portalId),
                            )
                        )
                        database.gameSettingsDao().delete(custom.id)

                        val oldMetadata = database.newgroundsGameMetadataDao().find(custom.id)
                        val currentMetadata = database.newgroundsGameMetadataDao().find(replacement.id)
                        // Keeps the row with the newer updatedAt; on a tie maxByOrNull returns the
                        // first, which is the import's row.
                        listOfNotNull(oldMetadata, currentMetadata)
                            .maxByOrNull { it.updatedAt }
                            ?.let { database.newgroundsGameMetadataDao().upsert(it.copy(gameId = replacement.id)) }
                        database.newgroundsGameMetadataDao().delete(custom.id)

                        val oldMedals = database.newgroundsMedalDao().forGame(custom.id)
                        val currentMedals = database.newgroundsMedalDao().forGame(replacement.id).associateBy { it.id }
                        // For each medal id the newer row supplies the fields, but unlocked is
                        // OR'd so an unlock from either side is never lost. Medals that only the
                        // catalogue game has are appended unchanged.
                        val migratedMedals = oldMedals.map { old ->
                            val current = currentMedals[old.id]
                            val base = if (current != null && current.updatedAt > old.updatedAt) current else old
                            base.copy(
                                gameId = replacement.id,
                                unlocked = old.unlocked || current?.unlocked == true,
                            )
                        } + currentMedals.values.filterNot { medal -> oldMedals.any { it.id == medal.id } }
                        if (migratedMedals.isNotEmpty()) database.newgroundsMedalDao().upsertAll(migratedMedals)
                        database.newgroundsMedalDao().delete(custom.id)

                        val oldHistory = database.playHistoryDao().find(custom.id)
                        val currentHistory = database.playHistoryDao().find(replacement.id)
                        // Play times are summed and the later lastPlayedAt is kept. Example: 60000
                        // ms and 30000 ms give 90000 ms.
                        if (oldHistory != null || currentHistory != null) {
                            database.playHistoryDao().upsert(
                                PlayHistoryEntity(
                                    replacement.id,
                                    false,
                                    (oldHistory?.playTimeMillis ?: 0L) + (currentHistory?.playTimeMillis ?: 0L),
                                    maxOf(oldHistory?.lastPlayedAt ?: 0L, currentHistory?.lastPlayedAt ?: 0L),
                                )
                            )
                        }
                        database.playHistoryDao().delete(custom.id)

                        // The status is forced to installed at the copied path. Byte counts take
                        // the larger of the copied size and any existing value.
                        val currentDownload = database.downloadStateDao().find(replacement.id)
                        database.downloadStateDao().upsert(
                            DownloadStateEntity(
                                gameId = replacement.id,
                                status = "installed",
                                localPath = content.localPath,
                                bytes = maxOf(content.bytes, currentDownload?.bytes ?: 0L),
                                totalBytes = maxOf(content.bytes, currentDownload?.totalBytes ?: 0L),
                                updatedAt = System.currentTimeMillis(),
                                error = "",
                            )
                        )
                        // Keeps the Newgrounds build reachable as an extra app of the catalogue
                        // game. Its id matches the selectedAdditionalAppId stored in the settings above.
                        database.additionalAppDao().upsertAll(
                            listOf(
                                AdditionalAppEntity(
                                    id = newgroundsRepository.appId(custom.portalId),
                                    gameId = replacement.id,
                                    name = "Newgrounds version",
                                    applicationPath = "",
                                    launchCommand = "newgrounds://portal/${custom.portalId}.swf",
                                )
                            )
                        )
                        // The custom row is deleted last, so a failure earlier in the transaction
                        // rolls back and leaves it in place.
                        database.customGameDao().delete(custom.id)
                    }
                    // A sync failure is only logged; the merge has already committed and still
                    // counts.
                    frontendSyncRepository.syncAll().onFailure { error ->
                        Log.w("Database", "Frontend sync after merge failed game=${replacement.id}: ${error.message}")
                    }
                    // The database is already committed here, so a failed cleanup is logged rather
                    // than rethrown. Cancellation is still propagated.
                    try {
                        gameStorageRepository.deleteCustomContent(custom)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        Log.w("Database", "Merged content cleanup failed game=${custom.id}: ${error.message}")
                    }
                    // merged is only incremented once this call returns.
                    newgroundsRepository.deleteGameCache(custom.id)
                    merged++
                    Log.i("Database", "Merged Newgrounds import old=${custom.id} game=${replacement.id} portal=${custom.portalId}")
                } catch (error: CancellationException) {
                    // Rethrowing cancellation lets coroutine cancellation end the whole loop
                    // instead of being logged as one failed merge.
                    throw error
                } catch (error: Throwable) {
                    Log.e("Database", "Newgrounds merge failed old=${custom.id} game=${replacement.id} portal=${custom.portalId}: ${error.message}", error)
                }
            }
        return merged
    }
}
