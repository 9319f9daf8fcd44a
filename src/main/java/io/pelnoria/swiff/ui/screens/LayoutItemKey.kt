/*
 * Wraps a per-layout key function as a position-based one: index picks items[index], then key runs
 * on that layout.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity

class LayoutItemKey(
    private val key: (OnScreenLayoutEntity) -> Any,
    private val items: List<OnScreenLayoutEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
