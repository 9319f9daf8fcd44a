/*
 * Turns an underscore-separated name into a label, for example arrow_back becomes Arrow Back.
 */
package io.pelnoria.swiff.ui.components

fun materialIconLabel(name: String): String =
    name.split('_').joinToString(" ") { word ->
        word.replaceFirstChar { character ->
            if (character.isLowerCase()) character.titlecase() else character.toString()
        }
    }
