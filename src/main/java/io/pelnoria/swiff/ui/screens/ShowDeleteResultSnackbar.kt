package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showDeleteResultSnackbar(
  snackbarHostState: SnackbarHostState?,
  success: Boolean,
  gameDeleted: String,
  error: String?
) {
  // The elvis binds only to the else branch, so success ignores error.
  val message = if (success) gameDeleted else error ?: ""
  snackbarHostState?.showSnackbar(message = message)
}
