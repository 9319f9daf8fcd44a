package com.materialkolor.internal

import com.materialkolor.PaletteStyle
import com.materialkolor.scheme.Variant

/**
 * Converts a [PaletteStyle] to the corresponding [Variant].
 *
 * This function maps the [PaletteStyle] enum values to the [Variant] enum.
 *
 * @param style The [PaletteStyle] to be converted.
 * @return The corresponding [Variant].
 */
@Suppress("SpellCheckingInspection")
internal fun getAsVariant(style: PaletteStyle) = when (style) {
    // There is no else branch, so this when must be exhaustive. A new PaletteStyle value fails to
    // compile until it is mapped here.
    PaletteStyle.TonalSpot -> Variant.TONAL_SPOT
    PaletteStyle.Neutral -> Variant.NEUTRAL
    PaletteStyle.Vibrant -> Variant.VIBRANT
    PaletteStyle.Expressive -> Variant.EXPRESSIVE
    PaletteStyle.Rainbow -> Variant.RAINBOW
    PaletteStyle.FruitSalad -> Variant.FRUIT_SALAD
    PaletteStyle.Monochrome -> Variant.MONOCHROME
    PaletteStyle.Fidelity -> Variant.FIDELITY
    PaletteStyle.Content -> Variant.CONTENT
}
