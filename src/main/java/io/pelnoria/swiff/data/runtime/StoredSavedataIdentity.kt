package io.pelnoria.swiff.data.runtime

/**
 * Pairs a runtime id with a canonical string, visible only in this file.
 */
private data class StoredSavedataIdentity(val runtimeId: String, val canonical: String)
