package io.pelnoria.swiff.linux.wine

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads and writes values in a Wine prefix registry hive (`.reg` text files on disk). */
internal object WineRegistry {
    /** Wine's on-disk spelling of the "(Default)" value. */
    const val DefaultValue = "@"

    private const val CertificatePropertyId = 32

    private const val CertificateEncoding = 1

    /** Pushes a single section's values into [file]'s section, creating the section if absent. */
    fun setValues(file: File, section: String, values: Map<String, String>) =
        setValues(file, mapOf(section to values))

    /** Applies many sections in one read-modify-write pass. Does nothing unless [file] already exists. */
    fun setValues(file: File, sections: Map<String, Map<String, String>>) {
        if (!file.isFile || sections.isEmpty()) return
        edit(file) { lines -> sections.forEach { (section, values) -> applySection(lines, section, values) } }
    }

    /**
     * Removes [names] from a single section's existing entries, leaving everything
     * else it holds untouched. Unlike [setValues], this doesn't create the section
     * if it's absent.
     */
    fun removeValues(file: File, section: String, names: Collection<String>) {
        if (!file.isFile || names.isEmpty()) return
        edit(file) { lines ->
            val header = sectionIndex(lines, section)
            if (header >= 0) removeNames(lines, header, names)
        }
    }

    /** Reads [file], lets [transform] edit its lines, and writes them back through a temporary file. No-op when [transform] changes nothing. */
    private fun edit(file: File, transform: (MutableList<String>) -> Unit) {
        val before = file.readLines()
        val lines = before.toMutableList()
        transform(lines)
        // Leaving the file alone when nothing changed means it is never rewritten for a no-op
        // edit.
        if (lines == before) return
        // The new text goes to a sibling file first, so the hive is only replaced once the whole
        // text has been written.
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(lines.joinToString("\n", postfix = "\n"))
        if (!tmp.renameTo(file)) error("The Wine registry could not be saved")
    }

    /** Formats a section-header line, doubling the backslashes in the key path. */
    private fun header(section: String): String =
        "[${section.replace("\\", "\\\\")}]"

    /** The index of [section]'s header line, or -1 when it isn't in [lines]. */
    private fun sectionIndex(lines: List<String>, section: String): Int {
        val prefix = header(section)
        // Wine may follow a header with a space and a number, as in `[A\\B] 123`, so both the bare
        // form and that form match.
        return lines.indexOfFirst { it == prefix || it.startsWith("$prefix ") }
    }

    /**
     * Deletes [names]'s entries from the section whose header sits at [header],
     * returning the section's new end — the index just past its last remaining
     * line, so callers inserting fresh entries there keep them inside the section
     * rather than spilling into whatever follows. Entries matching a name may span
     * several lines; matching is exact on the entry-name prefix so similar names
     * never collide.
     */
    private fun removeNames(lines: MutableList<String>, header: Int, names: Collection<String>): Int {
        // A section runs until the next line starting with `[`, or to the end of the file.
        val sectionEnd = (header + 1 until lines.size)
            .firstOrNull { lines[it].startsWith("[") } ?: lines.size
        var end = sectionEnd
        // The trailing `=` and the quotes make a match exact on the name. `"Foo"=` never matches
        // `"Foo2"=`.
        val prefixes = names.map { if (it == DefaultValue) "$DefaultValue=" else "\"$it\"=" }
        // Walk from the bottom so entries above are removed without invalidating found indices.
        for (start in (header + 1 until end).reversed()) {
            if (prefixes.isEmpty() || prefixes.none { lines[start].startsWith(it) }) continue
            var last = start
            // Wrapped values end each line but the last with a backslash. The scan stops one short
            // of the section end, so it never eats the next header.
            while (last < end - 1 && lines[last].endsWith("\\")) last++
            repeat(last - start + 1) { lines.removeAt(start); end-- }
        }
        return end
    }

    private fun applySection(lines: MutableList<String>, section: String, values: Map<String, String>) {
        if (values.isEmpty()) return
        var header = sectionIndex(lines, section)
        if (header < 0) {
            // A missing section is appended after a blank line. Its header carries the current
            // time in seconds, as Wine's own headers do.
            lines += ""
            lines += "${header(section)} ${System.currentTimeMillis() / 1000}"
            header = lines.lastIndex
        }
        // Old entries are dropped first, so setting a name replaces it instead of duplicating it.
        // New entries go in map order at the section's end.
        val end = removeNames(lines, header, values.keys)
        values.entries.forEachIndexed { index, (name, data) ->
            val entry = if (name == DefaultValue) "$DefaultValue=$data" else "\"$name\"=$data"
            lines.add(end + index, entry)
        }
    }

    /**
     * Returns the sections under `System\CurrentControlSet\Enum\ROOT\` in [file]
     * that hold a `"Service"` value naming one of [services].
     */
    fun rootPnpSectionsFor(file: File, services: Collection<String>): List<String> {
        if (!file.isFile || services.isEmpty()) return emptyList()
        val targets = services.map { "\"Service\"=\"$it\"" }

        val result = mutableListOf<String>()
        var current: String? = null
        file.forEachLine { line ->
            when {
                line.startsWith("[") -> {
                    val name = (if (line.endsWith("]")) line.removeSuffix("]") else line.substringBefore("] "))
                        .removePrefix("[").replace("\\\\", "\\")
                    // Registry key names are case-insensitive, so the prefix test ignores case.
                    current = name.takeIf { it.startsWith(ROOT_PNP_SECTION, ignoreCase = true) }
                }
                current != null && targets.isNotEmpty() &&
                    targets.any { line.equals(it, ignoreCase = true) } -> {
                    result += current!!
                    // Clearing [current] reports each section at most once, even if it holds
                    // several matching lines.
                    current = null
                }
            }
        }
        return result
    }

    private const val ROOT_PNP_SECTION = "System\\CurrentControlSet\\Enum\\ROOT\\"

    /** A quoted REG_SZ value with the backslashes and quotes it needs escaped. */
    fun string(value: String): String =
        "\"${value.replace("\\", "\\\\").replace("\"", "\\\"")}\""

    /** A REG_DWORD value in Wine's on-disk hex syntax. */
    fun dword(value: Int): String = "dword:%08x".format(value)

    /** A REG_BINARY value, wrapped the way Wine writes long byte strings. */
    fun hex(data: ByteArray): String = "hex:" + data.toList()
        .chunked(25).joinToString(",\\\n  ") { line -> line.joinToString(",") { "%02x".format(it) } }

    /**
     * Prefixes a certificate with a 12-byte little-endian header: property ID,
     * encoding, then the certificate's length.
     */
    fun certificateBlob(certificate: ByteArray): ByteArray {
        // For a 1000-byte certificate, the header bytes are 20 00 00 00, 01 00 00 00, e8 03 00 00.
        val header = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).apply {
            putInt(CertificatePropertyId)
            putInt(CertificateEncoding)
            putInt(certificate.size)
        }.array()
        return header + certificate
    }
}
