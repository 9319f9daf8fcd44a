/*
 * Describes one embedded game: its content URL, launch page, identifiers, stage size and
 * flashvars, and can serialize the flashvars as a JSON object string.
 */
package io.pelnoria.swiff.data.newgrounds

import org.json.JSONObject

/**
 * contentType defaults to Flash when the URL, with any query removed, ends in .swf in any letter
 * case, e.g. game.SWF?v=2; every other URL gives HTML5.
 */
data class NewgroundsEmbed(
    val portalId: String,
    val swfUrl: String,
    val launchUrl: String,
    val projectId: String,
    val itemId: String,
    val width: Int,
    val height: Int,
    val flashvars: Map<String, String>,
    val contentType: String = if (swfUrl.substringBefore('?').endsWith(".swf", ignoreCase = true)) "Flash" else "HTML5",
) {
    fun flashvarsJson(): String {
        val out = JSONObject()
        // Each map entry becomes one string property, and map keys are unique, so no entry
        // overwrites another.
        flashvars.forEach { (key, value) -> out.put(key, value) }
        return out.toString()
    }
}
