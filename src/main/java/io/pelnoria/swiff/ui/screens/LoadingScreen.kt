/*
 * Fills the whole screen with the theme's background colour and centres the large logo with its
 * message. It holds no state and handles no input.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.ui.components.LoadingLogo

/** A full-screen wait: the pulsing logo with [message] under it. */
@Composable
fun LoadingScreen(message: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        // The 32 dp padding keeps the logo and message clear of the screen edges.
        LoadingLogo(message, Modifier.padding(32.dp), large = true)
    }
}
