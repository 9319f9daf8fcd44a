/*
 * Holds one entry's id, author, description and date, all as plain strings.
 */
package io.pelnoria.swiff.data.local.entity

data class GotdEntity(
    val id: String,
    val author: String,
    val description: String,
    val date: String
)
