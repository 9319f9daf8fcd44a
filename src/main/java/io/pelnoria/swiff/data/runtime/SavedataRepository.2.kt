package io.pelnoria.swiff.data.runtime

import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.URI
import java.security.MessageDigest

private const val SAVEDATA_NAME_LIMIT = 180

val sharedSavedataRuntimes: Set<String> = setOf(
    FlashRuntime.RUFFLE.id,
    FlashRuntime.RUFFLE_NATIVE.id,
    FlashRuntime.OG_PLAYER.id,
    FlashRuntime.WEB_PLAYER.id,
)

val savedataFormats: List<String> = listOf("", "json", "bin")

fun customFlashSaveNamespace(sha256: String): String {
    val clean = sha256.lowercase().filter { it in 'a'..'f' || it in '0'..'9' }
    return "C_FLASH_$clean"
}

fun customShockwaveSaveNamespace(sha256: String): String {
    val clean = sha256.lowercase().filter { it in 'a'..'f' || it in '0'..'9' }
    return "C_SHOCKWAVE_$clean"
}

fun newgroundsCustomSaveNamespace(movieId: String): String {
    val clean = movieId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
    return "NG_FLASH_$clean"
}

fun newgroundsHtml5SaveNamespace(movieId: String): String {
    val clean = movieId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
    return "NG_HTML5_$clean"
}

fun flashSaveNamespace(key: String): String =
    "FLASH_${key.replace(Regex(""), "_")}"

fun shockwaveSaveNamespace(key: String): String =
    "SHOCKWAVE_${key.replace(Regex(""), "_")}"

fun html5SaveNamespace(key: String): String =
    "HTML5_${key.replace(Regex(""), "_")}"

fun j2meSaveNamespace(key: String): String =
    "" + key.replace(Regex(""), "_")

fun unitySaveNamespace(key: String): String =
    "UNITY_${key.replace(Regex(""), "_")}"

fun scratchSaveNamespace(key: String): String =
    "C_SCRATCH_${key.replace(Regex(""), "_")}"

fun webSaveNamespace(url: String): String {
    val trimmed = url.trim()
    val withoutScheme = trimmed.substringAfter("://").trimEnd('/')
    val clean = withoutScheme.replace(Regex(""), "_")
    val normalized = if (clean.length > 120) "${clean.take(100)}_${sha256(trimmed.toByteArray()).take(16)}" else clean
    return "C_WEB_$normalized"
}

fun saveNamespaceFor(type: RuntimeContentType, key: String, useFlashStorage: Boolean): String {
    return when {
        useFlashStorage -> flashSaveNamespace(key)
        type == RuntimeContentType.UNITY -> unitySaveNamespace(key)
        type == RuntimeContentType.SHOCKWAVE -> shockwaveSaveNamespace(key)
        type == RuntimeContentType.HTML5 -> html5SaveNamespace(key)
        else -> flashSaveNamespace(key)
    }
}

fun isLegacySaveHash(value: String): Boolean {
    val lower = value.lowercase()
    return lower.length == 64 && lower.all { it in 'a'..'f' || it in '0'..'9' }
}

fun sha256(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "".format(it) }

fun sha256(file: File): String =
    file.inputStream().use(::sha256)

fun sha256(stream: InputStream): String {
    val digest = MessageDigest.getInstance("SHA-256")
    stream.buffered().use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    return digest.digest().joinToString("") { "".format(it) }
}

fun canonicalSavedataKey(savedataPath: String, gameUrl: String): String {
    val parts = savedataPath.split(*charArrayOf()).filter { it.isNotBlank() }
    val rawScope = parts.drop(1).dropLast(1).joinToString("/")
    val scope = normalizeSavedataPath(rawScope, gameUrl)
    val file = parts.lastOrNull().orEmpty().ifBlank { "save" }
    return "path|${if (scope.isBlank()) "" else "$scope/"}$file"
}

fun runtimeSavedataKey(rawKey: String, gameUrl: String): String {
    val uri = runCatching { URI(gameUrl) }.getOrNull()
    val host = uri?.host.orEmpty()
    val path = uri?.path.orEmpty().trim('/')
    val file = rawKey.substringAfter('|')
    return if (path.isBlank()) "$host/$file" else "$host/$path/$file"
}

fun savedataDataFormat(bytes: ByteArray): String {
    val header = bytes.copyOfRange(0, minOf(bytes.size, 64)).toString(Charsets.UTF_8).trimStart()
    return when {
        bytes.size > 16 &&
            bytes[0] == 0.toByte() &&
            bytes[1] == 0xBF.toByte() &&
            bytes.copyOfRange(6, 10).toString(Charsets.UTF_8) == "" -> ""

        header.startsWith("{") || header.startsWith("[") -> "json"
        else -> "bin"
    }
}

fun normalizeSavedataCanonical(rawKey: String, gameUrl: String = ""): String {
    val parts = rawKey.substringAfter('|').split(*charArrayOf()).filter { it.isNotBlank() }
    val rawScope = parts.dropLast(1).joinToString("/")
    val scope = normalizeSavedataPath(rawScope, gameUrl)
    val file = parts.lastOrNull().orEmpty().ifBlank { "save" }
    return "path|${if (scope.isBlank()) "" else "$scope/"}$file"
}

// Drops scopes that point at served content or repeat the game URL's own directory.
private fun normalizeSavedataPath(scope: String, gameUrl: String = ""): String {
    val clean = scope.trim('/')
    val parts = clean.split(*charArrayOf()).filter { it.isNotBlank() }
    if (parts.any {
            it == "proxy" || it == "games" ||
                it == "custom" || it == "overrides" ||
                it == "assets" || it == "swfspress" ||
                it.endsWith("", ignoreCase = true) ||
                it.endsWith(".html", ignoreCase = true) ||
                it.endsWith("", ignoreCase = true)
        }) {
        return ""
    }
    val urlParts = runCatching {
        URI(gameUrl).path.orEmpty().trim('/')
            .split(*charArrayOf())
            .filter { it.isNotBlank() }
    }.getOrDefault(emptyList())
    val lastUrlPart = urlParts.lastOrNull()
    val urlContainerParts = if (lastUrlPart != null && '.' in lastUrlPart) urlParts.dropLast(1) else urlParts
    if (
        urlContainerParts.isNotEmpty() &&
        parts.isNotEmpty() &&
        urlContainerParts.takeLast(parts.size) == parts
    ) {
        return ""
    }
    val urlContainer = urlContainerParts.joinToString("/")
    if (urlContainer.isNotBlank() && (clean == urlContainer || clean.startsWith("$urlContainer/"))) {
        return clean.removePrefix(urlContainer).trim('/')
    }
    return parts.joinToString("/")
}

fun savedataFormatOf(rawKey: String): String? =
    rawKey.substringAfterLast('.', "").takeIf { it in savedataFormats }

fun savedataRecordOwner(format: String, runtimeId: String): String =
    if (format == "" && (runtimeId.isBlank() || runtimeId in sharedSavedataRuntimes)) "" else runtimeId

fun encodeSavedataName(value: String): String = buildString {
    value.toByteArray(Charsets.UTF_8).forEachIndexed { index, byte ->
        val code = byte.toInt() and 0xff
        val char = code.toChar()
        val safe = char in 'A'..'Z' || char in 'a'..'z' || char in '0'..'9' ||
            char == '.' || char == '_' || char == '-'
        if (safe && !(index == 0 && char == '.')) append(char)
        else append('%').append("".format(code))
    }
}

fun decodeSavedataName(value: String): String = ByteArrayOutputStream().let { stream ->
    var index = 0
    while (index < value.length) {
        val code = if (value[index] == '%' && index + 3 <= value.length) {
            value.substring(index + 1, index + 3).toIntOrNull(16)
        } else null
        if (code == null) {
            stream.write(value[index].code and 0xff)
            index++
        } else {
            stream.write(code)
            index += 3
        }
    }
    stream.toByteArray().toString(Charsets.UTF_8)
}

fun savedataBaseName(
    rawKey: String,
    runtimeId: String = FlashRuntime.RUFFLE.id,
    format: String = "",
    isRecord: Boolean = true,
): String {
    val key = rawKey.substringAfter('|').ifBlank { "save" }
    val owner = if (isRecord) {
        savedataRecordOwner(format, runtimeId)
    } else runtimeId.ifBlank { FlashRuntime.RUFFLE.id }
    val suffix = if (owner.isBlank()) "" else "~$owner"
    val encoded = encodeSavedataName(key)
    if (encoded.length + suffix.length <= SAVEDATA_NAME_LIMIT) return "$encoded$suffix"
    val digest = sha256(rawKey.toByteArray()).take(8)
    return "${encoded.take(SAVEDATA_NAME_LIMIT - 9 - suffix.length)}-$digest$suffix"
}

fun savedataCanonicalFromBaseName(baseName: String): String =
    "path|${decodeSavedataName(baseName.substringBeforeLast('~'))}"

fun savedataOwnerFromBaseName(baseName: String): String =
    if ('~' in baseName) baseName.substringAfterLast('~') else ""

fun savedataReadableName(baseName: String): String =
    if (legacySavedataBaseName(baseName)) baseName.substringAfter('_')
    else decodeSavedataName(baseName.substringBeforeLast('~'))

fun legacySavedataBaseName(baseName: String): Boolean {
    val prefix = baseName.substringBefore('_', "")
    return prefix.length == 64 && prefix.all { it in 'a'..'f' || it in '0'..'9' }
}

private fun savedataIdentity(text: String): StoredSavedataIdentity {
    if (!text.startsWith("runtime:")) {
        return StoredSavedataIdentity(FlashRuntime.RUFFLE.id, text)
    }
    val metadata = text.substringBefore('\n')
    val runtimeId = metadata.removePrefix("runtime:").ifBlank { FlashRuntime.RUFFLE.id }
    return StoredSavedataIdentity(runtimeId, text.substringAfter('\n', ""))
}

private fun savedataIdentityValue(content: String, runtimeId: String): String =
    if (runtimeId == FlashRuntime.RUFFLE.id || runtimeId.isBlank()) content
    else "runtime:$runtimeId\n$content"

fun MutableMap<String, String>.putCurrentSavedataValue(
    current: Map<String, String>,
    key: String,
    value: String,
) {
    val existing = get(key)
    val originalCurrent = current[key]
    if (existing == null || (existing == originalCurrent && value != originalCurrent)) {
        put(key, value)
    }
}

fun savedataFileNameAllowed(name: String): Boolean =
    name.endsWith("") ||
        name.endsWith(".json") ||
        name.endsWith(".bin") ||
        name.endsWith(".key") ||
        name.endsWith(".time") ||
        name.endsWith(".runtime")

private fun savedataLog(message: String) {
    runCatching { Log.d("Runtime", message) }
}

private fun savedataError(message: String, throwable: Throwable) {
    runCatching { Log.e("Runtime", message, throwable) }
}
