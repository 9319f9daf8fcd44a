package io.pelnoria.swiff.ui.screens

/** Item key for the home categories list. */
internal class HomeCategoryKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any { override fun invoke(i: Int): Any = key(i, items[i]) }
