package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showFrontendExportFailedSnackbar(
  snackbarHostState: SnackbarHostState?,
  e: Throwable,
  frontendExportFailed: String
) {
  // The exception message wins; the fixed text applies only when it's null.
  snackbarHostState?.showSnackbar(e.message ?: frontendExportFailed)
}
