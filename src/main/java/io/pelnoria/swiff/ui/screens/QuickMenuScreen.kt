package io.pelnoria.swiff.ui.screens

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** One quick-menu sub-screen: its [titleRes], title-bar [actions], the
 *  [content] body, and the optional [footer]. */
internal class QuickMenuScreen(
    @StringRes val titleRes: Int,
    val actions: @Composable RowScope.() -> Unit = {},
    val footer: (@Composable () -> Unit)? = null,
    val content: @Composable () -> Unit,
)
