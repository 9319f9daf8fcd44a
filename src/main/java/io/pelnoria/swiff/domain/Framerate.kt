package io.pelnoria.swiff.domain

/** Highest framerate accepted. */
const val MaxFramerate = 300

/** Parses a framerate entry, keeping only values in 1..MaxFramerate. */
fun explicitFramerate(value: String): Int? = value.trim().toIntOrNull()?.takeIf { it in 1..MaxFramerate }
