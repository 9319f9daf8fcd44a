package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity

/** Sort key that puts the built-in default layout first. */
internal object IsNotDefaultLayout : (OnScreenLayoutEntity) -> Boolean {
    /**
     * False sorts before true, so the default layout comes first.
     */
    override fun invoke(it: OnScreenLayoutEntity): Boolean = it.id != "default_on_screen"
}
