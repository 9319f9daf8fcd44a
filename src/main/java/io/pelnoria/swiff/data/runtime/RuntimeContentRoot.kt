package io.pelnoria.swiff.data.runtime

/** Read-and-write access to a content root. */
interface RuntimeContentRoot {
    /** Whether [path] names a directory under this root. */
    fun hasDirectory(path: String): Boolean

    /** All files under this root. */
    fun files(): Sequence<RuntimeContentEntry>

    /** Returns the entry for one relative path, or null when there is none. */
    fun resolve(path: String): RuntimeContentEntry?

    /** Writes a file beneath the root; false when it could not be stored. */
    fun store(path: String, bytes: ByteArray): Boolean
}

/** Normalizes a relative path; null when it is empty or contains a `..` segment. */
fun normalizedContentPath(path: String): String? {
    val parts = path
        .replace('\\', '/')
        .trimStart('/')
        .split('/')
        .filter { it.isNotBlank() && it != "." }

    if (parts.isEmpty() || parts.contains("..")) return null
    return parts.joinToString("/")
}
