/*
 * Stores save data as byte blobs keyed by scope and name, and files can be filtered to one scope.
 */
package io.pelnoria.swiff.data.runtime

import java.io.IOException

internal interface SaveRoot {
    fun files(scope: String? = null): List<SaveEntry>

    @Throws(IOException::class)
    fun read(scope: String, name: String): ByteArray?

    @Throws(IOException::class)
    fun write(scope: String, name: String, data: ByteArray)

    fun delete(scope: String, name: String)

    fun deleteEmptyScope(scope: String)
}
