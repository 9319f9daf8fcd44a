/*
 * Loads the outlined icon font and a name-to-glyph table from an asset file, and caches both in
 * one shared object. typeface() and all() each do a quick unlocked read, then take a lock to load
 * the value once and store it. glyph() calls all() first, so the map is filled before any lookup.
 * family gives Compose a FontFamily built from the same font resource.
 */
package io.pelnoria.swiff.ui.components

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.core.content.res.ResourcesCompat
import io.pelnoria.swiff.R

object MaterialIconFont {
    private const val CodepointsAsset = "material-icons.codepoints"

    val family = FontFamily(Font(R.font.material_icons_outlined))

    private var typeface: Typeface? = null
    @Volatile
    private var icons: List<MaterialIcon>? = null
    private var glyphs: Map<String, String> = emptyMap()

    fun typeface(context: Context): Typeface? {
        typeface?.let { return it }
        return synchronized(this) {
            // A failed font load stores null, so the next call tries again.
            if (typeface == null) {
                typeface = runCatching {
                    ResourcesCompat.getFont(context, R.font.material_icons_outlined)
                }.getOrNull()
            }
            typeface
        }
    }

    fun all(context: Context): List<MaterialIcon> {
        icons?.let { return it }
        return synchronized(this) {
            // glyphs is written before the volatile icons field, so a caller that sees icons also
            // sees the filled map. An empty list from a failed read is cached too and is never
            // reloaded.
            icons ?: load(context).also { loaded ->
                glyphs = loaded.associate { it.name to it.glyph }
                icons = loaded
            }
        }
    }

    fun glyph(context: Context, name: String): String? {
        // Blank names return early without reading the asset.
        if (name.isBlank()) return null
        all(context)
        return glyphs[name]
    }

    // Each line of the codepoints asset is "<name> <hex codepoint>"; malformed lines are skipped.
    private fun load(context: Context): List<MaterialIcon> =
        runCatching {
            context.assets.open(CodepointsAsset)
                .bufferedReader()
                .useLines { lines ->
                    lines.mapNotNull { line ->
                        val name = line.substringBefore(' ', "")
                        // For example, the line "abc 41" gives name "abc" and code point 0x41 =
                        // 65. A line with no space yields "" for both parts, so it is dropped.
                        val codePoint = line.substringAfter(' ', "").trim().toIntOrNull(16)
                        if (name.isBlank() || codePoint == null) {
                            null
                        } else {
                            MaterialIcon(
                                name = name,
                                glyph = String(Character.toChars(codePoint))
                            )
                        }
                    }.toList()
                }
        }.getOrDefault(emptyList())
}
