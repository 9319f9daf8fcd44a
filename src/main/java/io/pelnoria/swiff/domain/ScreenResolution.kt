package io.pelnoria.swiff.domain

data class ScreenResolution(val width: Int, val height: Int)

/** Parses a width and height pair, optionally prefixed with `custom:`. */
fun explicitResolution(spec: String): ScreenResolution? {
    val parts = spec
        .removePrefix("custom:")
        .trim()
        .split('x', 'X', '*', ':')
    if (parts.size != 2) return null

    val width = parts[0].trim().toIntOrNull() ?: return null
    val height = parts[1].trim().toIntOrNull() ?: return null
    if (width <= 0 || height <= 0) return null
    return ScreenResolution(width, height)
}

/** Blank or `auto` means the resolution is chosen automatically. */
fun isAutoResolution(spec: String): Boolean = spec.isBlank() || spec == "auto"
