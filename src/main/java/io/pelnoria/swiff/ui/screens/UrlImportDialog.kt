/*
 * Shows a dialog where the user types a URL and hands it to MainViewModel.importGameUrl, then
 * reports the outcome through onMessage. A local isLoading flag is set when Import is pressed and
 * cleared only on failure. While it is set, the field, Cancel and outside dismissal are disabled
 * and a loading indicator replaces the Import button. On success the dialog dismisses itself
 * before the message is sent; on failure it stays open with the URL kept for editing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.AppTextField
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.ExpressiveLoadingIndicator
import io.pelnoria.swiff.ui.components.dialogPadding
import io.pelnoria.swiff.ui.state.MainViewModel

@Composable
fun UrlImportDialog(
    model: MainViewModel,
    initialUrl: String = "",
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Resources are captured during composition because the import callback runs later, outside
    // composition, where stringResource cannot be called.
    val resources = LocalResources.current
    // Keyed on initialUrl, so a new initial value from the caller resets the typed text; otherwise
    // edits survive recomposition.
    var urlText by remember(initialUrl) { mutableStateOf(initialUrl) }
    // Not keyed, so it stays true across recompositions until the import callback clears it.
    var isLoading by remember { mutableStateOf(false) }

    // Drop focus and hide the keyboard when the dialog leaves the composition.
    DisposableEffect(Unit) {
        onDispose {
            focusManager.clearFocus(force = true)
            keyboardController?.hide()
        }
    }

    AppDialog(
        title = stringResource(R.string.import_url_file),
        onDismissRequest = { if (!isLoading) onDismiss() },
        icon = { Icon(Icons.Rounded.Link, contentDescription = null) },
        description = stringResource(R.string.import_url_description),
        content = {
            Column(
                modifier = Modifier.padding(dialogPadding, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppTextField(
                    value = urlText,
                    onValueChange = { urlText = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading,
                    singleLine = true,
                    label = { Text("URL") },
                )
            }
        },
        confirmButton = {
            DialogButton(stringResource(R.string.cancel), onDismiss, enabled = !isLoading)
            if (isLoading) {
                ExpressiveLoadingIndicator(indicatorSize = 28.dp)
            } else {
                // Import stays disabled while the field is empty or whitespace only, but the text
                // is passed to importGameUrl untrimmed.
                DialogButton(
                    stringResource(R.string.import_action),
                    {
                        isLoading = true
                        model.importGameUrl(urlText) { ok, transientMessage, finalMessage ->
                            if (ok) {
                                // Success closes the dialog without resetting isLoading, since the
                                // dialog is expected to leave the composition.
                                onDismiss()
                            } else {
                                // Failure re-enables the field and buttons so the user can correct
                                // the URL and retry.
                                isLoading = false
                            }
                            onMessage(
                                when {
                                    // On success, a null or blank finalMessage falls back to the
                                    // generic added-to-downloads text. On failure, only a null
                                    // transientMessage falls back to the invalid-URL text.
                                    ok -> finalMessage?.takeIf { it.isNotBlank() } ?: resources.getString(R.string.added_to_downloads)
                                    else -> transientMessage ?: resources.getString(R.string.invalid_swf_url)
                                },
                            )
                        }
                    },
                    enabled = urlText.isNotBlank(),
                )
            }
        },
    )
}
