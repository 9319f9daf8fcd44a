package io.pelnoria.swiff.data.remoteplay

/** Kind of pointer event. */
enum class PointerAction { MOVE, DOWN, UP, CLICK }
