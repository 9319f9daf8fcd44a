/*
 * Records a banner file in the edit state and saves a full CustomMetadataEntity built from every
 * current field, so a banner change also persists all other edits.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity

import java.io.File

fun saveBannerMetadata(
    file: File,
    onSave: (CustomMetadataEntity) -> Unit,
    metadataId: String,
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
    // The same absolute path goes into both the state and the entity's last field.
    bannerPath.value = file.absolutePath
    // Text fields are trimmed, coverPath and platformOverride pass unchanged, and the timestamp is
    // the time of this save.
    onSave(
        CustomMetadataEntity(
            metadataId,
            title.value.trim(),
            description.value.trim(),
            developer.value.trim(),
            publisher.value.trim(),
            releaseDate.value.trim(),
            // Added tags are stored with a "+" prefix, hidden ones with "-".
            addedTags.value.map { "+$it" } + hiddenTags.value.map { "-$it" },
            coverPath.value,
            System.currentTimeMillis(),
            platformOverride.value,
            file.absolutePath,
        )
    )
}
