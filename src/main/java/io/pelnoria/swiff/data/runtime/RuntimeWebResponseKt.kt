/*
 * Maps a file extension to the MIME type used when serving local content. A fixed table comes
 * first and covers images, scripts, wasm, media and plugin formats. Unknown extensions fall back
 * to Android's MimeTypeMap, then to application/octet-stream.
 */
package io.pelnoria.swiff.data.runtime

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * Keys carry no leading dot, for example "JSON" gives application/json. Server-script extensions
 * such as php or asp map to text/html, so saved pages render as HTML.
 */
fun runtimeMimeType(extension: String): String {
    // Locale.ROOT keeps lowercasing independent of the device locale, so "SWF" always becomes
    // "swf".
    return when (extension.lowercase(Locale.ROOT)) {
        "png" -> "image/png"
        "gif" -> "image/gif"
        "jpg", "jpeg" -> "image/jpeg"
        "json" -> "application/json"
        "js" -> "application/javascript"
        "wasm" -> "application/wasm"
        "unity3d" -> "application/vnd.unity"
        "txt" -> "text/plain"
        "md" -> "text/plain"
        "map" -> "application/json"
        "xml" -> "application/xml"
        "html", "htm", "php", "php3", "php4", "php5",
        "phtml", "shtml", "xhtml", "cgi", "cfm", "asp", "aspx", "jsp", "jhtml", "pl" -> "text/html"
        // Shockwave Player content
        "dcr", "dir", "dxr", "cxt", "cst", "cct" -> "application/x-director"
        "sb" -> "application/zip"                            // Scratch 1.x project
        "sb2", "sb3" -> "application/zip"                    // Scratch 2 / 3 project
        "swf" -> "application/x-shockwave-flash"
        "mp3" -> "audio/mpeg"
        "wav" -> "audio/wav"
        "ogg", "oga" -> "audio/ogg"
        "m4a" -> "audio/mp4"
        "mp4" -> "video/mp4"
        "webm" -> "video/webm"
        else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }
}
