/*
 * Lists the OpenGL drivers by stored id; fromId falls back to the given default for null or
 * unknown ids.
 */
package io.pelnoria.swiff.linux.wine

/**
 * OpenGL driver loaded by Wine/Mesa.
 */
enum class OpenGLDriver(val id: String) {
    GLADIO("gladio"),
    VIRGL("virgl");

    companion object {
        fun fromId(id: String?, default: OpenGLDriver) =
            entries.firstOrNull { it.id == id } ?: default
    }
}
