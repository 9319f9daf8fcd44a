package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.navigation.NavHostController
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adapts handleSwiffAppResult to a (String) -> Unit callback by capturing every label and
 * dependency up front, so callers pass only the result message.
 */
private class SwiffAppResultHandler(
    private val customGameAdded: String,
    private val successMessage: String,
    private val errorMessage: String,
    private val model: MainViewModel,
    private val scope: CoroutineScope,
    private val controller: NavHostController,
    private val state: SnackbarHostState,
    private val settingsLabel: String
) : (String) -> Unit {
    override fun invoke(message: String) {
        handleSwiffAppResult(
            customGameAdded = customGameAdded,
            successMessage = successMessage,
            errorMessage = errorMessage,
            model = model,
            scope = scope,
            controller = controller,
            state = state,
            settingsLabel = settingsLabel,
            message = message
        )
    }
}

/**
 * Reports the result of an import started from the shell. [message] is what the import returned:
 * blank or [customGameAdded] means it worked; anything else is the failure, shown after
 * [errorMessage] with a [settingsLabel] action that opens the settings.
 */
internal fun handleSwiffAppResult(
    customGameAdded: String,
    successMessage: String,
    errorMessage: String,
    model: MainViewModel,
    scope: CoroutineScope,
    controller: NavHostController,
    state: SnackbarHostState,
    settingsLabel: String,
    message: String,
) {
    scope.launch {
        if (message.isBlank() || message == customGameAdded) {
            state.showSnackbar(if (message.isBlank()) successMessage else customGameAdded)
            // New content changes what the home shelves show.
            model.refreshHome()
            return@launch
        }
        val result = state.showSnackbar(
            message = "$errorMessage $message".trim(),
            actionLabel = settingsLabel,
            duration = SnackbarDuration.Long,
        )
        if (result == SnackbarResult.ActionPerformed) controller.navigate(Route.Settings.value)
    }
}
