package io.pelnoria.swiff.data.runtime

import java.io.File
import java.util.zip.ZipFile

internal const val ScratchProjectFileName = "project.sb3"

internal const val ScratchUsername = "Swiff User"

// A Scratch 3 project is a zip archive that contains a project.json entry.
internal fun isScratchProject(file: File): Boolean {
    // Files shorter than four bytes cannot hold a zip header. Unreadable or non-zip files make
    // ZipFile throw and count as not a project.
    if (!file.isFile || file.length() < 4) return false
    return runCatching {
        ZipFile(file).use { zip ->
            zip.entries().asSequence().any { it.name.equals("project.json", ignoreCase = true) }
        }
    }.getOrDefault(false)
}
