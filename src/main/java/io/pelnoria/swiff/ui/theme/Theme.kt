/*
 * Builds the app's Material theme from user settings: display mode, accent seed, dynamic color,
 * pure black and typography choice. SwiffTheme decides light or dark, takes either a
 * wallpaper-based or a seed-generated scheme, optionally blackens surfaces, and publishes a copy
 * to WineTheme.colors after each committed composition. It also sets the host window's bar
 * appearance and turns off the view's default focus highlight until disposed. A dark scheme is
 * provided through LocalDarkColorScheme in both modes, so DarkContentTheme can force dark colors
 * on a subtree even in a light app.
 */
package io.pelnoria.swiff.ui.theme

import android.os.Build
import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.core.view.WindowCompat
import com.materialkolor.PaletteStyle
import com.materialkolor.dynamiccolor.ColorSpec
import com.materialkolor.rememberDynamicColorScheme
import com.valentinilk.shimmer.LocalShimmerTheme
import io.pelnoria.swiff.R
import io.pelnoria.swiff.linux.wine.WineTheme
import io.pelnoria.swiff.ui.components.appShimmerTheme
import io.pelnoria.swiff.ui.findActivity

/**
 * Three weights of one variable font resource, each pinning width 100 and the ROND axis to 100;
 * Compose picks among them by the FontWeight a text style requests.
 */
@OptIn(ExperimentalTextApi::class)
private val GoogleSansFlex = FontFamily(
    Font(R.font.google_sans_flex, FontWeight.Normal, variationSettings = FontVariation.Settings(FontVariation.weight(400), FontVariation.width(100f), FontVariation.Setting("ROND", 100f))),
    Font(R.font.google_sans_flex, FontWeight.Medium, variationSettings = FontVariation.Settings(FontVariation.weight(500), FontVariation.width(100f), FontVariation.Setting("ROND", 100f))),
    Font(R.font.google_sans_flex, FontWeight.Bold, variationSettings = FontVariation.Settings(FontVariation.weight(700), FontVariation.width(100f), FontVariation.Setting("ROND", 100f))),
)

/**
 * Keeps Material's default sizes, line heights and letter spacing for all fifteen styles and swaps
 * only the font family.
 */
private val GoogleSansTypography: Typography = Typography().let { t ->
    Typography(
        displayLarge = t.displayLarge.copy(fontFamily = GoogleSansFlex), displayMedium = t.displayMedium.copy(fontFamily = GoogleSansFlex),
        displaySmall = t.displaySmall.copy(fontFamily = GoogleSansFlex), headlineLarge = t.headlineLarge.copy(fontFamily = GoogleSansFlex),
        headlineMedium = t.headlineMedium.copy(fontFamily = GoogleSansFlex), headlineSmall = t.headlineSmall.copy(fontFamily = GoogleSansFlex),
        titleLarge = t.titleLarge.copy(fontFamily = GoogleSansFlex), titleMedium = t.titleMedium.copy(fontFamily = GoogleSansFlex),
        titleSmall = t.titleSmall.copy(fontFamily = GoogleSansFlex), bodyLarge = t.bodyLarge.copy(fontFamily = GoogleSansFlex),
        bodyMedium = t.bodyMedium.copy(fontFamily = GoogleSansFlex), bodySmall = t.bodySmall.copy(fontFamily = GoogleSansFlex),
        labelLarge = t.labelLarge.copy(fontFamily = GoogleSansFlex), labelMedium = t.labelMedium.copy(fontFamily = GoogleSansFlex),
        labelSmall = t.labelSmall.copy(fontFamily = GoogleSansFlex),
    )
}

/**
 * With dynamic on and API 31 (S) or later, colors come from the system palette and the seed is
 * ignored. Otherwise materialkolor derives the scheme from the seed: Monochrome only when the seed
 * is exactly Color.Black, TonalSpot for every other seed.
 */
@Composable
private fun dynamicScheme(dark: Boolean, dynamic: Boolean, seed: Color, context: Context): ColorScheme =
    if (dynamic && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    else rememberDynamicColorScheme(seedColor = seed, isDark = dark, style = if (seed == Color.Black) PaletteStyle.Monochrome else PaletteStyle.TonalSpot, specVersion = ColorSpec.SpecVersion.SPEC_2025)

/**
 * Static local, so providing a new value recomposes the whole subtree. It is null outside
 * SwiffTheme.
 */
val LocalDarkColorScheme = staticCompositionLocalOf<ColorScheme?> { null }

/**
 * Any id not listed here falls back to the else seed.
 */
private fun accentSeed(id: String): Color = when (id) {
    "blue" -> Color(0xFF0B57D0); "teal" -> Color(0xFF006A60); "green" -> Color(0xFF146C2E)
    "yellow" -> Color(0xFF765A00); "orange" -> Color(0xFF9C4400); "pink" -> Color(0xFFB91E63)
    "indigo" -> Color(0xFF3F51B5); "purple" -> Color(0xFF6F43C0); "cyan" -> Color(0xFF006C80)
    "lime" -> Color(0xFF5C6F00); else -> Color(0xFFED5564)
}

@Composable
fun DarkContentTheme(darkTheme: Boolean = true, content: @Composable () -> Unit) {
    val dark = LocalDarkColorScheme.current
    // With darkTheme false, or no provider above, content keeps the surrounding theme unchanged.
    if (darkTheme && dark != null)
        // Content color is set to onBackground so text not inside a Surface still contrasts with
        // the dark background.
        MaterialTheme(colorScheme = dark) { CompositionLocalProvider(LocalContentColor provides dark.onBackground, content = content) }
    else content()
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun SwiffTheme(
    dynamicColor: Boolean, mode: String, accent: String, pureBlack: Boolean,
    useDefaultTypography: Boolean, content: @Composable () -> Unit,
) {
    // Only "light" and "dark" force a mode; any other string follows the system, e.g. "auto" on a
    // dark system gives true.
    val darkTheme = isSystemInDarkTheme().let { systemDark -> when (mode) { "light" -> false; "dark" -> true; else -> systemDark } }
    val context = LocalContext.current
    val seed = accentSeed(accent)
    val system = dynamicScheme(darkTheme, dynamicColor, seed, context)
    // Keyed so the blackened copy is rebuilt only when the source scheme, mode or flag changes.
    val scheme = remember(system, darkTheme, pureBlack) {
        if (darkTheme && pureBlack) system.copy(
            background = Color.Black, surface = Color.Black, surfaceDim = Color.Black,
            surfaceContainer = Color.Black, surfaceContainerHigh = Color.Black,
            surfaceContainerHighest = Color.Black, surfaceContainerLow = Color.Black,
            surfaceContainerLowest = Color.Black) else system
    }
    // In light mode a separate dark scheme is built from the same seed and dynamic flag; pure
    // black is not applied to it.
    val darkContent = if (darkTheme) scheme else dynamicScheme(true, dynamicColor, seed, context)
    val wineBg = scheme.background
    // Starts from the unblackened scheme and takes only the background, so with dark mode and pure
    // black Wine gets a black background but the generated surface colors.
    val wineScheme = remember(system, wineBg) { system.copy(background = wineBg) }
    // Runs after every successful composition, so the shared value changes only once a composition
    // is committed.
    SideEffect { WineTheme.colors = wineScheme }
    val view = LocalView.current
    // Keyed on mode and view: switching mode disposes first, restoring the highlight, then
    // reapplies everything.
    DisposableEffect(darkTheme, view) {
        val previousHighlightSetting = view.defaultFocusHighlightEnabled
        // The default focus highlight stays off while this theme is active and is restored on dispose.
        view.defaultFocusHighlightEnabled = false
        val activity = view.context.findActivity()
        val window = activity?.window
        // Without an activity the bar setup is skipped, but the highlight is still switched off.
        if (window != null) {
            WindowCompat.getInsetsController(window, view).let { controller ->
                controller.isAppearanceLightStatusBars = !darkTheme
                controller.isAppearanceLightNavigationBars = !darkTheme
            }
            // Transparent bars let whatever is drawn behind them show through.
            window.statusBarColor = Color.Transparent.toArgb()
            window.navigationBarColor = Color.Transparent.toArgb()
        }
        onDispose { view.defaultFocusHighlightEnabled = previousHighlightSetting }
    }
    val typography = if (useDefaultTypography) Typography() else GoogleSansTypography

    MaterialExpressiveTheme(colorScheme = scheme, motionScheme = MotionScheme.expressive(), typography = typography) {
        // Provided inside the theme, so content sees both the shimmer style and the dark scheme.
        CompositionLocalProvider(LocalShimmerTheme provides appShimmerTheme, LocalDarkColorScheme provides darkContent, content = content)
    }
}
