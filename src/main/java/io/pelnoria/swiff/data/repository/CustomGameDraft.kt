/*
 * Plain value bundling a custom game's identity, text, source URL, portal and remote SWF fields.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.newgrounds.NewgroundsImportData

/**
 * Seven fields are required; the other seven default to empty strings, except newgrounds (null)
 * and platform ("Flash").
 */
data class CustomGameDraft(
    val id: String,
    val title: String,
    val developer: String,
    val description: String,
    val sourceUrl: String,
    val portalId: String,
    val remoteSwfUrl: String,
    val remoteEtag: String = "",
    val remoteLastModified: String = "",
    val newgrounds: NewgroundsImportData? = null,
    val platform: String = "Flash",
    val projectId: String = "",
    val projectToken: String = "",
    val coverUrl: String = ""
)
