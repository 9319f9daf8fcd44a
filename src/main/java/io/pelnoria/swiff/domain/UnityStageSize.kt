package io.pelnoria.swiff.domain

import java.io.InputStream

// A Unity plugin <embed>/<object> tag, recognised by its MIME type or a .unity3d source.
private val unityTag = Regex(
    """<(?:embed|object)\b[^>]*(?:application/vnd\.unity|\.unity3d)[^>]*>""",
    setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
)
/**
 * Two to four digits after '=' or ':', optionally quoted, match both attributes and inline style.
 */
private val pixelWidth = Regex("""width\s*[:=]\s*"?'?\s*(\d{2,4})\s*(?:px)?""", RegexOption.IGNORE_CASE)
private val pixelHeight = Regex("""height\s*[:=]\s*"?'?\s*(\d{2,4})\s*(?:px)?""", RegexOption.IGNORE_CASE)

private fun sizeIn(text: String, last: Boolean): LinuxScreenSize? {
    // Inside the tag the first match counts; before it the last, nearest one.
    val width = if (last) pixelWidth.findAll(text).lastOrNull() else pixelWidth.find(text)
    val height = if (last) pixelHeight.findAll(text).lastOrNull() else pixelHeight.find(text)
    val w = width?.groupValues?.get(1)?.toIntOrNull()
    val h = height?.groupValues?.get(1)?.toIntOrNull()
    if (w == null || h == null) return null
    val size = LinuxScreenSize(w, h)
    // Both sides must be 120 to 4096 pixels, else null.
    return size.takeIf { it.width in 120..<4097 && it.height in 120..<4097 }
}

/**
 * The Unity web content's declared stage size - the <object>/<embed>
 * width/height attributes or style. Falls back to the last size declared
 * in the text before the tag.
 */
fun unityStageSize(html: String): LinuxScreenSize? {
    // Only the first Unity tag is used.
    val tag = unityTag.find(html) ?: return null
    return sizeIn(tag.value, last = false)
        ?: sizeIn(html.substring(0, tag.range.first), last = true)
}

/** Reads a response body as text and extracts the Unity embed's stage size. */
fun unityStageSize(stream: InputStream): LinuxScreenSize? = runCatching {
    // Bytes are decoded with the platform default charset.
    stream.use { unityStageSize(String(it.readBytes())) }
}.getOrNull()
