/*
 * Bundles the editor's state holders so one suspend call can copy the picked file and then pass
 * the target file, onSave, the id and every field to saveCoverMetadata. The copy runs on the
 * caller's dispatcher, and only the save step moves to Main.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the picked cover image into the app's private "custom-metadata"
 * directory as "<metadataId>.cover", then applies and saves the result on the
 * main thread.
 */
internal class MetadataCoverCopy(
    private val context: Context,
    private val metadataId: String,
    private val uri: Uri,
    private val onSave: (CustomMetadataEntity) -> Unit,
    private val coverPath: MutableState<String>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val developer: MutableState<String>,
    private val publisher: MutableState<String>,
    private val releaseDate: MutableState<String>,
    private val addedTags: MutableState<Set<String>>,
    private val hiddenTags: MutableState<Set<String>>,
    private val platformOverride: MutableState<String>,
    private val bannerPath: MutableState<String>,
) {
    /**
     * Must be called from a coroutine. The stream copy blocks whatever dispatcher the caller uses.
     */
    suspend fun copyAndSave() {
        // The result of mkdirs is ignored. An existing directory is fine, and a directory that
        // can't be created makes the FileOutputStream below throw.
        val dir = File(context.filesDir, "custom-metadata").apply { mkdirs() }
        // There is one file per metadata id, and FileOutputStream truncates, so a newly picked
        // image replaces the old cover.
        val target = File(dir, "$metadataId.cover")
        // If the resolver returns null, nothing is copied, but the save below still runs with the
        // target path.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(target).use { output -> input.copyTo(output) }
        }
        // The save step, which receives the MutableState holders, runs on Main.
        withContext(Dispatchers.Main) {
            saveCoverMetadata(
                target, onSave, metadataId, coverPath,
                title, description, developer, publisher, releaseDate,
                addedTags, hiddenTags, platformOverride, bannerPath
            )
        }
    }
}
