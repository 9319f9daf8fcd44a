/*
 * Shows the given export text as a snackbar if a host state is given.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showFrontendExportedSnackbar(
  snackbarHostState: SnackbarHostState?,
  frontendExported: String
) {
  snackbarHostState?.showSnackbar(frontendExported)
}
