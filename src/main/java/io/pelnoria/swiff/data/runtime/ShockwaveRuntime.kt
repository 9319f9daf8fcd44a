/*
 * Lists the Shockwave runtimes with their stored id and display name. fromId maps an unknown id to
 * DIRPLAYER, while fromIdOrNull returns null.
 */
package io.pelnoria.swiff.data.runtime

enum class ShockwaveRuntime(val id: String, val displayName: String) {
    DIRPLAYER("dirplayer", "DirPlayer"),
    OG_PLAYER("shockwave-ogplayer", "Shockwave Player");

    companion object {
        fun fromIdOrNull(id: String?): ShockwaveRuntime? = entries.firstOrNull { it.id == id }

        fun fromId(id: String): ShockwaveRuntime = fromIdOrNull(id) ?: DIRPLAYER

        fun selectable(): List<ShockwaveRuntime> = entries
    }
}
