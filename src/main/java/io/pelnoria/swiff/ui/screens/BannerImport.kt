/*
 * Copies a user-picked content URI into app-private storage, one banner file per metadata ID, then
 * records that file through saveBannerMetadata, which saves the whole edit state at once. Being
 * suspend, it runs the copy on the caller's dispatcher and switches to Main only for the state
 * write and save.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importBanner(
    context: Context,
    metadataId: String,
    uri: Uri,
    onSave: (CustomMetadataEntity) -> Unit,
    bannerPath: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    developer: MutableState<String>,
    publisher: MutableState<String>,
    releaseDate: MutableState<String>,
    addedTags: MutableState<Set<String>>,
    hiddenTags: MutableState<Set<String>>,
    coverPath: MutableState<String>,
    platformOverride: MutableState<String>,
) {
    val dir = context.filesDir.resolve("custom-metadata")
    dir.mkdirs()
    // The same metadataId always yields the same file, so a new import overwrites the previous
    // banner.
    val dest = dir.resolve("$metadataId.banner")
    context.contentResolver.openInputStream(uri)?.use { input ->
        dest.outputStream().use { output -> input.copyTo(output) }
    }
    // Only the state update and the onSave callback run on the main thread.
    withContext(Dispatchers.Main) {
        saveBannerMetadata(
            file = dest,
            onSave = onSave,
            metadataId = metadataId,
            bannerPath = bannerPath,
            title = title,
            description = description,
            developer = developer,
            publisher = publisher,
            releaseDate = releaseDate,
            addedTags = addedTags,
            hiddenTags = hiddenTags,
            coverPath = coverPath,
            platformOverride = platformOverride,
        )
    }
}
