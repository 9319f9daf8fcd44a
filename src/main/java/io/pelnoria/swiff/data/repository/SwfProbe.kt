/*
 * Immutable value holding a URL, title, ETag and last-modified string.
 */
package io.pelnoria.swiff.data.repository

internal data class SwfProbe(val url: String, val title: String, val etag: String, val lastModified: String)
