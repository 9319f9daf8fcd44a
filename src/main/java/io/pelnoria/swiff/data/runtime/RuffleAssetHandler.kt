/*
 * Opens a file under assets/ruffle for a request path and wraps it in a WebResourceResponse, with
 * the MIME type chosen from the file extension. If the asset cannot be opened, the reply is an
 * empty text/plain body.
 */
package io.pelnoria.swiff.data.runtime

import android.content.res.AssetManager
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream

/** Serves Ruffle's runtime files from assets/ruffle. */
class RuffleAssetHandler(private val assets: AssetManager) {

    fun handle(path: String): WebResourceResponse {
        // Leading slashes are dropped and every ".." is removed, so "/core.js" opens
        // "ruffle/core.js".
        val safePath = path.trimStart('/').replace("..", "")
        val assetPath = "ruffle/$safePath"
        return try {
            val stream = assets.open(assetPath)
            val ext = safePath.substringAfterLast('.', "").lowercase()
            // Fixed types for Ruffle's own files; anything else is looked up in MimeTypeMap.
            val mime = when (ext) {
                "js" -> "application/javascript"
                "" -> "text/plain"
                "json" -> "application/json"
                "html" -> "text/html"
                "wasm" -> "application/wasm"
                "map" -> "application/json"
                "txt" -> "text/plain"
                else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
            }
            WebResourceResponse(mime, null, stream)
        } catch (error: Throwable) {
            // Any failure while opening the asset ends here, not only a missing file.
            WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
        }
    }
}
