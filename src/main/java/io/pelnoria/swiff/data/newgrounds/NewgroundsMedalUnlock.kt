package io.pelnoria.swiff.data.newgrounds

/** A Newgrounds medal together with the id of the game it belongs to. */
data class NewgroundsMedalUnlock(
    val gameId: String,
    val medal: NewgroundsMedal,
)
