/*
 * Mirrors saveBannerMetadata for the cover: puts the file's absolute path into coverPath and saves
 * a full CustomMetadataEntity, taking the banner path from current state instead.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity

import java.io.File

fun saveCoverMetadata(
    file: File,
    onSave: (CustomMetadataEntity) -> Unit,
    metadataId: String,
    coverPath: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    developer: MutableState<String>,
    publisher: MutableState<String>,
    releaseDate: MutableState<String>,
    addedTags: MutableState<Set<String>>,
    hiddenTags: MutableState<Set<String>>,
    platformOverride: MutableState<String>,
    bannerPath: MutableState<String>,
) {
    // The cover field of the saved entity comes from this file path, not from the old coverPath
    // value.
    coverPath.value = file.absolutePath
    // With {"rpg"} added and {"demo"} hidden, the tags list is ["+rpg", "-demo"]; text fields are
    // trimmed and the timestamp is the time of this save.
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
            file.absolutePath,
            System.currentTimeMillis(),
            platformOverride.value,
            bannerPath.value,
        )
    )
}
