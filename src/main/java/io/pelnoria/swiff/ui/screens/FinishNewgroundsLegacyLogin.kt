/*
 * Completes the legacy login from the given cookies and closes the login only when the model
 * reports success.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

import io.pelnoria.swiff.ui.state.MainViewModel

internal suspend fun finishNewgroundsLegacyLogin(
    model: MainViewModel,
    cookies: String,
    closeLogin: () -> Unit,
    loginPending: MutableState<Boolean>,
) {
    if (model.completeNewgroundsLegacyLogin(cookies)) closeLogin()
    // The pending flag is cleared on success and on failure alike.
    loginPending.value = false
}
