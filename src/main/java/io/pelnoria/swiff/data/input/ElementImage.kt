/*
 * Pairs an element's image data string with whether it is tinted.
 */
package io.pelnoria.swiff.data.input

data class ElementImage(val data: String, val tinted: Boolean)
