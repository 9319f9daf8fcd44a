package io.pelnoria.swiff.ui.screens

/** Controller button-glyph family. */
enum class GlyphFamily { Xbox, PlayStation, Switch }
