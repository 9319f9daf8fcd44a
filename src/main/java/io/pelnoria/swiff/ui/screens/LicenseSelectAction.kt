/*
 * Stores the fixed license into the shared Compose state when invoked, so it can serve as a click
 * callback.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

class LicenseSelectAction(
    val license: LicenseInfo,
    val selectedDelegate: MutableState<LicenseInfo>
) : Function0<Unit> {
    override fun invoke() {
        selectedDelegate.value = license
    }
}
