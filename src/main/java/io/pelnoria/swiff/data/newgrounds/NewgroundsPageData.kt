package io.pelnoria.swiff.data.newgrounds

/** Data pulled out of a Newgrounds game page. */
internal data class NewgroundsPageData(
    val embed: NewgroundsEmbed,
    val info: NewgroundsGameInfo,
    val html: String
)
