/*
 * Holds a web page's URL, title, description and preview image URL.
 */
package io.pelnoria.swiff.data.remote

data class WebPageDetails(
    val url: String,
    val title: String,
    val description: String,
    val imageUrl: String,
)
