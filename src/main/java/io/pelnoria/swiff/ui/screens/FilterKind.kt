/*
 * Names six kinds of filter, from developer and publisher to tags.
 */
package io.pelnoria.swiff.ui.screens

internal enum class FilterKind {
    Developer,
    Publisher,
    Series,
    PlayMode,
    Platform,
    Tags,
}
