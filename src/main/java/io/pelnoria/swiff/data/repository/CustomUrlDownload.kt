package io.pelnoria.swiff.data.repository

/**
 * Private, so visible only in this file; pairs a draft with a URL.
 */
private data class CustomUrlDownload(
    val draft: CustomGameDraft,
    val url: String,
)
