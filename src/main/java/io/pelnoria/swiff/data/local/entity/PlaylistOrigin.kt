/*
 * String constants for where a playlist came from, stored in origin.
 */
package io.pelnoria.swiff.data.local.entity

/**
 * Values for [PlaylistEntity.origin].
 */
object PlaylistOrigin {
    const val PROMOTED = "promoted"
    const val LIKES = "likes"
    const val USER = "user"
}
