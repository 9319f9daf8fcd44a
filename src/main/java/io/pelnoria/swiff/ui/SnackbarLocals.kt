package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf

/** The shell's snackbar host; the shell provides it around all its screens. */
val LocalSnackbarHostState = staticCompositionLocalOf { SnackbarHostState() }

/** Shows a message in the shell's snackbar host without suspending the caller. */
val LocalSnackbarLauncher = compositionLocalOf<(String) -> Unit> { {} }
