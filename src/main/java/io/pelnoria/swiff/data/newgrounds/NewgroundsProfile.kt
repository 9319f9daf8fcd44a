package io.pelnoria.swiff.data.newgrounds

/** Name and icon path of a Newgrounds profile. */
data class NewgroundsProfile(
    val name: String,
    val iconPath: String,
)
