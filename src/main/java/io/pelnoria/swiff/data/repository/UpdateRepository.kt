package io.pelnoria.swiff.data.repository

import kotlin.math.max

// "v1.3.0" -> [1,3,0]. Only numeric segments matter; tolerate prerelease suffixes.
private fun parseVersion(s: String): List<Int> =
    s.trim().removePrefix("v").substringBefore('-')
        .split('.')
        .map { seg -> seg.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }

/** True when [current] is a strictly newer version than [candidate]; missing segments count as 0. */
fun isNewerVersion(current: String, candidate: String): Boolean {
    val a = parseVersion(current)
    val b = parseVersion(candidate)
    for (i in 0 until max(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        // The first differing segment decides, so "1.3" vs "1.2.9" returns true at 3 vs 2.
        if (x != y) return x > y
    }
    // Equal versions, including "1.2" vs "1.2.0", are not newer.
    return false
}
