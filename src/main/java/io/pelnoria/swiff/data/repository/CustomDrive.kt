/*
 * Immutable value tying a single-character letter to a name and a URI string.
 */
package io.pelnoria.swiff.data.repository

data class CustomDrive(
    val letter: Char,
    val name: String,
    val uri: String
)
