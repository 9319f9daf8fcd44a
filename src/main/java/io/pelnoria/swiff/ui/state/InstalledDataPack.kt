package io.pelnoria.swiff.ui.state

/** An installed data pack with its [id], [label] and whether it is [removable]. */
data class InstalledDataPack(val id: Int, val label: String, val removable: Boolean)
