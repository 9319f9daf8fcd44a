package io.pelnoria.swiff.ui.screens

/** One keyboard row: a leading stagger indent plus keys of relative width. */
data class KeyRow(val indent: Float, val keys: List<KeySpec>)
