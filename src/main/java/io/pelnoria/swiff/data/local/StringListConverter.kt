/*
 * Room type converter that stores a string list in one text column, joined with a unit-separator
 * character and split back on read.
 */
package io.pelnoria.swiff.data.local

import androidx.room.TypeConverter

class StringListConverter {
    @TypeConverter
    fun fromList(list: List<String>): String = list.joinToString(SEPARATOR.toString())

    @TypeConverter
    fun toList(value: String): List<String> {
        if (value.isBlank()) return emptyList()
        val result = ArrayList<String>()
        var start = 0
        while (start <= value.length) {
            val end = value.indexOf(SEPARATOR, start).let { if (it == -1) value.length else it }
            if (end > start) result += value.substring(start, end)
            if (end == value.length) break
            start = end + 1
        }
        return result
    }

    private companion object {
        const val SEPARATOR = '\u001F'
    }
}
