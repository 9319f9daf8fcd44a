/*
 * Deletes the stored copies of a custom game: its SWF file or folder at the recorded path, its
 * per-game entries under the app's private files directory, any same-named entry in the games
 * folder chosen in settings, and finally its entry in the library manifest.
 */
package io.pelnoria.swiff.data.repository

import android.net.Uri

import androidx.documentfile.provider.DocumentFile

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

import java.io.File

import kotlin.io.deleteRecursively
import kotlin.io.resolve

import kotlinx.coroutines.flow.first

internal suspend fun GameStorageRepository.deleteCustomContent(game: CustomGameEntity) {
        File(game.localSwfPath)
            .takeIf { it.exists() }
            ?.let { if (it.isDirectory) it.deleteRecursively() else it.delete() }
        context.filesDir.apply {
            resolve("custom").resolve("${game.id}.swf").delete()
            resolve("games").resolve(game.id).deleteRecursively()
            resolve("mounted-games").resolve(game.id).deleteRecursively()
        }
        val settings = settingsRepository.settings.first()
        // With a blank location the external folder lookup is skipped; a null from fromTreeUri or
        // findFile also ends the chain without deleting anything.
        if (settings.gamesLocationUri.isNotBlank()) {
            DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
                ?.findFile(game.id)
                ?.delete()
        }
        libraryManifest.forget(game.id)
    }
