/*
 * Returns a copy of the settings state with game set to the entity, which may be null.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

internal fun withEntity(
    state: GameOverrideSettingsState,
    entity: GameEntity?,
) = state.copy(game = entity)
