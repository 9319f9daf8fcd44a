/*
 * Mirrors installed and custom games into user-chosen document-tree folders as small marker files,
 * each holding one game id, with one folder setting per platform. syncAll rebuilds every
 * configured folder: it prunes stale markers, then writes current ones. syncGame writes a single
 * marker, and deleteGame removes markers by id from all folders. setFolder and clearFolders change
 * the settings and then rerun syncAll. Markers are matched by reading their content rather than
 * their name. All work runs on the IO dispatcher, and failures come back as Result values.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.platformOf
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class FrontendSyncRepository(
    private val context: Context,
    private val database: SwiffDatabase,
    private val settingsRepository: SettingsRepository,
) {
    suspend fun syncAll(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
        // distinctBy keeps the first occurrence, so an installed game wins over a custom game with
        // the same id.
        val games = (database.gameDao().installedGames(DeviceArchitecture.visiblePlatformIds)
        .map { Entry(it.id, it.title, platformOf(it.platform)) } +
            database.customGameDao().all()
                .map { Entry(it.id, it.title, platformOf(it.platform)) })
        .distinctBy { it.id }
        val settings = settingsRepository.settings.first()
 
        // Platforms that share one URI form a single group, so a shared folder is pruned against
        // the union of their ids and one platform's pass cannot delete another's markers. Unset
        // platforms all group under a blank URI, which folder() turns into null.
        DeviceArchitecture.visiblePlatforms.groupBy { settings.frontendSyncUri(it) }.forEach { (uri, platforms) ->
        val folder = folder(uri) ?: return@forEach
        val entries = games.filter { it.platform in platforms }
        val ids = entries.mapTo(mutableSetOf()) { it.id }
 
        // Drop marker files whose id is unreadable or no longer belongs to this folder
        folder.listFiles()
        .filter { it.isFile && (it.name ?: "").endsWith(".swiffid", true) }
        .forEach { file ->
            val fileId = readId(file)
            // readId yields an empty string on any read error or bad length, so such markers are
            // deleted here too.
            if (fileId.isBlank() || fileId !in ids) file.delete()
        }
 
        entries.forEach { game -> write(folder, game.id, game.title) }
        Log.d("FrontendSync", "Synced ${entries.size} frontend entries for ${platforms.joinToString { it.id }}")
        }
        }
    }

    suspend fun syncGame(entity: GameEntity): Result<Unit> =
        syncGame(entity.id, entity.title, platformOf(entity.platform))

    suspend fun syncGame(entity: CustomGameEntity): Result<Unit> =
        syncGame(entity.id, entity.title, platformOf(entity.platform))

    suspend fun syncGame(
        id: String,
        title: String,
        platform: CatalogPlatform,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val settings = settingsRepository.settings.first()
            // A missing or unwritable folder makes this a successful no-op.
            val folder = folder(settings.frontendSyncUri(platform))
            if (folder != null) {
                write(folder, id, title)
                Log.d("FrontendSync", "Synced frontend entry for $id on ${platform.id}")
            }
        }
    }

    suspend fun deleteGame(id: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val settings = settingsRepository.settings.first()
            Log.d("FrontendSync", "Deleting frontend entry for $id")
            // The game's platform is not known here, so every configured folder is scanned, and
            // distinct keeps a shared folder from being scanned twice.
            DeviceArchitecture.visiblePlatforms.map { settings.frontendSyncUri(it) }.distinct()
                .mapNotNull(::folder)
                .forEach { folder ->
                    folder.listFiles()
                        .filter { it.isFile && (it.name ?: "").endsWith(".swiffid", true) && readId(it) == id }
                        .forEach { it.delete() }
                }
        }
    }

    suspend fun setFolder(platform: CatalogPlatform, uri: Uri?): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A null uri is stored as an empty string, which folder() treats as unset. Markers
            // already in a previously chosen folder are not touched by the following sync.
            settingsRepository.setFrontendSyncUri(platform, uri?.toString().orEmpty())
            // getOrThrow rethrows a sync failure so that it lands in this method's own Result.
            syncAll().getOrThrow()
        }
    }

    suspend fun clearFolders(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            settingsRepository.clearFrontendSyncUris()
            syncAll().getOrThrow()
        }
    }


    data class Entry(
        val id: String,
        val title: String,
        val platform: CatalogPlatform,
    )

    /**
     * Returns null for a blank, unresolvable, missing or read-only tree, and callers read that as
     * nothing to sync.
     */
    private fun folder(uri: String): androidx.documentfile.provider.DocumentFile? {
        if (uri.isBlank()) return null
        return androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(uri))
            ?.takeIf { it.exists() && it.canWrite() }
    }

    /**
     * Example: " Doom: Eternal. " becomes "Doom_ Eternal.swiffid", and a title made only of dots
     * becomes "game.swiffid".
     */
    fun safeFileName(title: String): String =
        title.trim()
            .replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001F]"), "_")
            .trim('.')
            .ifBlank { "game" } + ".swiffid"

    // Reuses the marker file already holding this id; otherwise creates one, suffixing the id on a name clash
    private fun write(folder: androidx.documentfile.provider.DocumentFile, id: String, title: String) {
        val fileName = safeFileName(title)
        // On a name clash for id "abcdef123456", "Doom.swiffid" becomes "Doom_abcdef12.swiffid". A
        // reused marker keeps its old name even when the title has changed.
        val file = folder.listFiles()
            .firstOrNull { it.isFile && (it.name ?: "").endsWith(".swiffid", true) && readId(it) == id }
            ?: if (folder.findFile(fileName) == null) folder.createFile("application/octet-stream", fileName)
            else folder.createFile("application/octet-stream", fileName.removeSuffix(".swiffid") + "_" + id.take(8) + ".swiffid")
        // createFile can return null, in which case nothing is written. Mode "wt" truncates the
        // file, so a shorter id leaves no old bytes behind.
        file?.uri?.let { uri ->
            requireNotNull(context.contentResolver.openOutputStream(uri, "wt")).use {
                it.write(id.toByteArray(StandardCharsets.UTF_8))
            }
        }
    }

    private fun readId(file: androidx.documentfile.provider.DocumentFile): String = runCatching {
        requireNotNull(context.contentResolver.openInputStream(file.uri)).use { input ->
            val chars = CharArray(257)
            // A single read of up to 257 chars is made. A result of 257 means the content is
            // longer than 256, and -1 means the file is empty; both fail the check below.
            val length = input.bufferedReader(StandardCharsets.UTF_8).read(chars)
            length in 1..256 || error("Invalid game ID")
            String(chars, 0, length).trim()
        }
    }.getOrDefault("")
}
