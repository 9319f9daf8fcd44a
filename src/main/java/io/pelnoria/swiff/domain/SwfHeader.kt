package io.pelnoria.swiff.domain

/** Stage size and framerate read from a SWF header; a framerate of 0 means unknown. */
data class SwfHeader(val size: LinuxScreenSize, val framerate: Int)
