/*
 * Holds one feature entry: a composable icon plus title and body text.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.Composable

internal class OobeFeature(
    val icon: @Composable () -> Unit,
    val title: String,
    val body: String,
)
