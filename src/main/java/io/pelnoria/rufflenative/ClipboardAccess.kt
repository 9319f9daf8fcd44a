/*
 * Text source and sink for the player's native clipboard read and write callbacks.
 */
package io.pelnoria.rufflenative

interface ClipboardAccess {
    fun read(): String
    fun write(text: String)
}
