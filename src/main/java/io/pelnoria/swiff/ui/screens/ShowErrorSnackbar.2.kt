package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showErrorSnackbar(
  snackbarHostState: SnackbarHostState?,
  error: String?
) {
  // A null host shows nothing; a null error gives empty text.
  snackbarHostState?.showSnackbar(message = error ?: "")
}
