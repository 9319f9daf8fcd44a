/*
 * Turns the live Compose color scheme into Wine registry edits so the prefix's default look
 * follows the app theme. Once colors is set, sections() returns a map from section path to value
 * name to an already encoded value, which is the shape WineRegistry.setValues takes for a single
 * read-modify-write pass. Each color becomes a quoted "R G B" string. Two more sections blank the
 * wallpaper and turn the theme manager off. The Volatile field lets a reader on one thread see a
 * scheme set on another.
 */
package io.pelnoria.swiff.linux.wine

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.jvm.Volatile

/** Keeps the Wine prefix's default appearance in step with the active Swiff color theme. */
internal object WineTheme {
    /** The live Swiff color scheme; null until set. */
    @Volatile var colors: ColorScheme? = null

    /** Registry sections approximating the current theme, empty while [colors] is unset. */
    fun sections(): Map<String, Map<String, String>> {
        // Reading colors once into a local stops a concurrent reassignment from mixing two schemes
        // in one result. The empty map makes setValues return without touching the file.
        val scheme = colors ?: return emptyMap()
        fun rgb(color: Color): String {
            // toArgb packs the color as 0xAARRGGBB. The shifts and masks pick out red, green and
            // blue and drop alpha, so 0xFF336699 becomes "51 102 153" before string() quotes it.
            val argb = color.toArgb()
            return WineRegistry.string("${argb shr 16 and 0xFF} ${argb shr 8 and 0xFF} ${argb and 0xFF}")
        }
        // Several Windows color names share one scheme role, so related elements stay the same
        // shade. For example, Hilight, HotTrackingColor and MenuHilight all take primary.
        return mapOf(
            "Control Panel\\Colors" to mapOf(
                "ActiveBorder" to rgb(scheme.outlineVariant),
                "ActiveTitle" to rgb(scheme.primaryContainer),
                "AppWorkSpace" to rgb(scheme.surfaceContainerLowest),
                "Background" to rgb(scheme.background),
                "ButtonAlternateFace" to rgb(scheme.surfaceContainerHigh),
                "ButtonDkShadow" to rgb(scheme.outline),
                "ButtonFace" to rgb(scheme.surfaceContainer),
                "ButtonHilight" to rgb(scheme.surfaceContainer),
                "ButtonLight" to rgb(scheme.surfaceContainerHigh),
                "ButtonShadow" to rgb(scheme.outlineVariant),
                "ButtonText" to rgb(scheme.onSurface),
                "GradientActiveTitle" to rgb(scheme.primaryContainer),
                "GradientInactiveTitle" to rgb(scheme.surfaceContainerLow),
                "GrayText" to rgb(scheme.outline),
                "Hilight" to rgb(scheme.primary),
                "HilightText" to rgb(scheme.onPrimary),
                "HotTrackingColor" to rgb(scheme.primary),
                "InactiveBorder" to rgb(scheme.outlineVariant),
                "InactiveTitle" to rgb(scheme.surfaceContainerLow),
                "InactiveTitleText" to rgb(scheme.onSurfaceVariant),
                "InfoText" to rgb(scheme.inverseOnSurface),
                "InfoWindow" to rgb(scheme.inverseSurface),
                "Menu" to rgb(scheme.surfaceContainer),
                "MenuBar" to rgb(scheme.surfaceContainer),
                "MenuHilight" to rgb(scheme.primary),
                "MenuText" to rgb(scheme.onSurface),
                "Scrollbar" to rgb(scheme.surfaceContainerHighest),
                "TitleText" to rgb(scheme.onPrimaryContainer),
                "Window" to rgb(scheme.surface),
                "WindowFrame" to rgb(scheme.outlineVariant),
                "WindowText" to rgb(scheme.onSurface),
            ),
            // No desktop wallpaper image.
            "Control Panel\\Desktop" to mapOf("Wallpaper" to WineRegistry.string("")),
            // Turns the theme manager off.
            "Software\\Microsoft\\Windows\\CurrentVersion\\ThemeManager" to mapOf(
                "ThemeActive" to WineRegistry.string("0"),
            ),
        )
    }
}
