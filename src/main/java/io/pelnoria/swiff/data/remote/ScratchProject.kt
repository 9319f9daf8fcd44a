/*
 * Holds the project metadata and access token returned by ScratchApi.inspect.
 */
package io.pelnoria.swiff.data.remote

data class ScratchProject(
    val id: String,
    val title: String,
    val author: String,
    val description: String,
    val imageUrl: String,
    val token: String,
)
