/*
 * Draws a platform's icon as composable content, using the painter from the platform's icon
 * resource at a fixed 24 dp.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.components.getIconRes

internal class PlatformIconContent(private val platform: CatalogPlatform) : @Composable () -> Unit {
    /**
     * The annotation is required to match the composable function type this class implements.
     */
    @Composable
    override fun invoke() {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(
            painter = painterResource(platform.getIconRes()),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
    }
}
