package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class GameStorageRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
) {

    /**
     * The numeric names of the data-pack directories this game has, either in the app files
     * directory or in the user-chosen tree location.
     */
    suspend fun dataPackIds(gameId: String): Set<Int> = withContext(Dispatchers.IO) {
        val location = settingsRepository.settings.first().gamesLocationUri
        // A blank location means app-private storage under filesDir/games/<gameId>.
        val entries: List<String> = if (location.isBlank()) {
            // listFiles() returns null when the directory is missing, giving an empty set.
            context.filesDir.resolve("games").resolve(gameId).resolve(".data-packs")
                .listFiles().orEmpty().filter { it.isDirectory }.map { it.name }
        } else {
            DocumentFile.fromTreeUri(context, Uri.parse(location))
                ?.findFile(gameId)
                ?.takeIf { it.isDirectory }
                ?.findFile(".data-packs")
                ?.takeIf { it.isDirectory }
                ?.listFiles()
                ?.filter { it.isDirectory }
                ?.mapNotNull { it.name }
                .orEmpty()
        }
        // Names that are not plain integers are dropped, and "007" and "7" both become 7, which
        // the set merges into one id.
        entries
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    /**
     * Deletes the game's partial `.zip.part` archives and every data pack that is not a
     * directory named by one of [knownIds] carrying a `.game-data-id` marker.
     */
    suspend fun pruneDataPacks(gameId: String, knownIds: Set<Int>): Unit =
        withContext(Dispatchers.IO) {
            val location = settingsRepository.settings.first().gamesLocationUri
            if (location.isBlank()) {
                val gameDir = context.filesDir.resolve("games").resolve(gameId)
                gameDir.listFiles().orEmpty()
                    .filter { it.isFile && it.name.endsWith(".zip.part") }
                    .forEach { it.delete() }
                // Only the part of the name before the first dot is parsed, so a directory named
                // "5.x" counts as id 5.
                gameDir.resolve(".data-packs").listFiles().orEmpty().forEach { pack ->
                    // A pack is kept only when its id is known and its marker file exists.
                    val isKeepableCompleteExtracted =
                        pack.name.substringBefore('.').toIntOrNull() in knownIds &&
                            pack.isDirectory &&
                            pack.resolve(".game-data-id").isFile
                    // The pack may be a populated directory, so it is removed recursively. Stray
                    // files are deleted too.
                    if (!isKeepableCompleteExtracted) pack.deleteRecursively()
                }
            } else {
                // If the tree cannot be opened, nothing is pruned, not even partial archives.
                val root = DocumentFile.fromTreeUri(context, Uri.parse(location))
                    ?: return@withContext
                val gameDir = root.findFile(gameId)
                    ?.takeIf { it.isDirectory }
                    ?: return@withContext
                gameDir.listFiles()
                    .filter { it.isFile && it.name.orEmpty().endsWith(".zip.part") }
                    .forEach { it.delete() }
                // Without a .data-packs directory only the partial archives are removed.
                val dataPacksDir = gameDir.findFile(".data-packs")
                    ?.takeIf { it.isDirectory }
                    ?: return@withContext
                dataPacksDir.listFiles().forEach { pack ->
                    // Same rule as the filesDir branch: known id and ".game-data-id" marker present.
                    val isKeepableCompleteExtracted =
                        pack.name.orEmpty().substringBefore('.').toIntOrNull() in knownIds &&
                            pack.isDirectory &&
                            pack.findFile(".game-data-id")?.isFile == true
                    if (!isKeepableCompleteExtracted) pack.delete()
                }
            }
        }

    /** The id stored in the game's `.game-data-id` marker, or `null` when it is missing or unreadable. */
    suspend fun gameDataMarker(gameId: String): Int? = withContext(Dispatchers.IO) {
        val location = settingsRepository.settings.first().gamesLocationUri
        // Any I/O or permission failure while reading yields null instead of an exception.
        runCatching {
            if (location.isBlank()) {
                val gameDir = context.filesDir.resolve("games").resolve(gameId)
                gameDir.resolve(".game-data-id")
                    .takeIf { it.isFile }
                    ?.readText()
            } else {
                DocumentFile.fromTreeUri(context, Uri.parse(location))
                    ?.findFile(gameId)
                    ?.findFile(".game-data-id")
                    ?.takeIf { it.isFile }
                    ?.let { context.contentResolver.openInputStream(it.uri) }
                    ?.use { it.readBytes().decodeToString() }
            }
        }
            .getOrNull()
            ?.trim()
            ?.toIntOrNull()
    }

}
