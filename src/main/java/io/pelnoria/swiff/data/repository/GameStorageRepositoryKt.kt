/*
 * Declares two dot-prefixed name constants, one for data packs and one for game data ids.
 */
package io.pelnoria.swiff.data.repository

const val DataPackFolder = ".data-packs"

const val GameDataMarker = ".game-data-id"
