package io.pelnoria.swiff.ui.screens

/**
 * Private to this file; reordering entries changes their ordinal values.
 */
private enum class ConfirmExitTarget { Game, Home, App }
