package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavHostController
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.CoroutineScope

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
