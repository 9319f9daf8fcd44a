/*
 * Pairs a download URL with the content-relative path that file maps to.
 */
package io.pelnoria.swiff.data.remote

import okhttp3.HttpUrl

data class FlashpointArchiveFile(
    val url: HttpUrl,
    val relativePath: String
)
