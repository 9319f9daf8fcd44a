package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity

// Unified shelf item: catalog and custom titles share one grid.
sealed interface GameGridEntry {
    val key: String

    data class Catalog(val game: GameEntity) : GameGridEntry {
        override val key: String
            get() = game.id
    }

    data class Custom(val game: CustomGameEntity) : GameGridEntry {
        /**
         * The prefix keeps a custom entry's key distinct from a catalog game with the same raw id.
         */
        override val key: String
            get() = "custom:${game.id}"
    }
}
