/*
 * Adapts SnackbarData.performAction into a plain function object that takes no arguments.
 */
package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarData

private class SnackbarPerformAction(
    private val snackbarData: SnackbarData
) : () -> Unit {
    override fun invoke() {
        snackbarData.performAction()
    }
}
