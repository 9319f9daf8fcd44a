/*
 * Describes one on-screen control that kotlinx.serialization can read and write: its kind and
 * shape, placement and size, colors, optional images with tint flags, and input actions for a
 * single press and for eight directions. Every field but id has a default, so decoded data may
 * leave the other fields out.
 */
package io.pelnoria.swiff.data.input

import kotlinx.serialization.Serializable

/**
 * Type and shape default to the value strings of ElementType.Button and ElementShape.Circle.
 * Nullable colors and actions default to null, and image fields default to empty strings.
 */
@Serializable
data class OnScreenElement(
    val id: String,
    val type: String = ElementType.Button.value,
    val shape: String = ElementShape.Circle.value,
    val x: Float = 0.5f,
    val y: Float = 0.5f,
    val size: Float = 0.16f,
    val color: Long = 0x80FFFFFF,
    val backgroundColor: Long = 0L,
    val contentColor: Long? = null,
    val thumbColor: Long? = null,
    val thumbBackgroundColor: Long? = null,
    val thumbShape: String = ElementShape.Circle.value,
    val thumbImage: String = "",
    val thumbImageTinted: Boolean = false,
    val squareGate: Boolean = false,
    val label: String = "",
    val icon: String = "",
    val image: String = "",
    val imageTinted: Boolean = false,
    val shapeImage: String = "",
    val shapeImageTinted: Boolean = false,
    val toggleable: Boolean = false,
    val action: InputAction? = null,
    val up: InputAction? = null,
    val down: InputAction? = null,
    val left: InputAction? = null,
    val right: InputAction? = null,
    val upLeft: InputAction? = null,
    val upRight: InputAction? = null,
    val downLeft: InputAction? = null,
    val downRight: InputAction? = null,
)
