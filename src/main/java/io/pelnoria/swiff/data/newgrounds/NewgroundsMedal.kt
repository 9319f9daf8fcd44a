package io.pelnoria.swiff.data.newgrounds

/** Metadata of a Newgrounds medal. */
data class NewgroundsMedal(
    val id: String,
    val name: String,
    val description: String,
    val value: Int,
    val difficulty: Int,
    val secret: Boolean,
    val unlocked: Boolean,
    val iconUrl: String,
    val iconPath: String,
    val badgeOrder: Long,
)

/** Unlocked medals first, then by badge order, with the id breaking ties (as the medal table is read). */
fun List<NewgroundsMedal>.orderedNewgroundsMedals(): List<NewgroundsMedal> =
    sortedWith(compareByDescending<NewgroundsMedal> { it.unlocked }.thenBy { it.badgeOrder }.thenBy { it.id })
