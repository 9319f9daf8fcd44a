package io.pelnoria.swiff.ui.screens

/**
 * Where the quick menu's exit leaves to: the game's previous screen, home, or out of the app.
 * Reordering entries changes their ordinal values.
 */
internal enum class ConfirmExitTarget { Game, Home, App }
