package io.pelnoria.swiff.data.repository

/**
 * Pairs a draft with the URL its content is downloaded from.
 */
internal data class CustomUrlDownload(
    val draft: CustomGameDraft,
    val sourceUrl: String,
)
