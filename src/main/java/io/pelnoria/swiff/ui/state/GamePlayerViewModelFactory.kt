/*
 * Builds a GamePlayerViewModel from the game id, container, custom flag, selected additional app
 * id and remote hello that were passed in. The Class-with-extras and KClass-with-extras overloads
 * hand off to the library defaults, which route to the one-argument create.
 */
package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import kotlin.reflect.KClass

/** Constructs a [GamePlayerViewModel] for [gameId]. */
class GamePlayerViewModelFactory(
    private val gameId: String,
    private val container: AppContainer,
    private val custom: Boolean = false,
    private val selectedAdditionalAppId: String? = null,
    private val remoteHello: ControlMessage.Hello? = null,
) : ViewModelProvider.Factory {
    /**
     * The library default ignores extras and calls the one-argument create.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        super.create(modelClass, extras)

    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
        super.create(modelClass, extras)

    /**
     * Returns a GamePlayerViewModel whatever modelClass is requested; the unchecked cast does not
     * check modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        GamePlayerViewModel(gameId, container, custom, selectedAdditionalAppId, remoteHello) as T
}
