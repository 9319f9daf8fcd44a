package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity

/** Sort key that orders layouts by name, ignoring case. */
internal object LowercaseName : (OnScreenLayoutEntity) -> String {
    /**
     * Lowercasing makes "Alpha" and "beta" sort alphabetically, ignoring case.
     */
    override fun invoke(it: OnScreenLayoutEntity): String = it.name.lowercase()
}
