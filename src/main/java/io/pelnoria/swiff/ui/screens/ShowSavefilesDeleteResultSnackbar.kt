package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showSavefilesDeleteResultSnackbar(
  snackbarHostState: SnackbarHostState?,
  success: Boolean,
  savefilesDeleted: String,
  error: String?
) {
  // Failure with a null error shows empty text; no host shows nothing.
  val message = if (success) savefilesDeleted else error ?: ""
  snackbarHostState?.showSnackbar(message = message)
}
