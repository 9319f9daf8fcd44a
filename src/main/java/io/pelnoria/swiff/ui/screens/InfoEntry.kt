/*
 * Holds one labelled value row, which may carry a click handler.
 */
package io.pelnoria.swiff.ui.screens

private data class InfoEntry(val id: String, val title: String, val value: String, val onClick: (() -> Unit)?)
