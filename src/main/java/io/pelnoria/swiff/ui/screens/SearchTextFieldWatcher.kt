/*
 * A TextWatcher that passes the full text to a change callback held in a State after each edit.
 */
package io.pelnoria.swiff.ui.screens

import android.text.Editable
import android.text.TextWatcher
import androidx.compose.runtime.State

private class SearchTextFieldWatcher(
    private val currentChangeDelegate: State<(String) -> Unit>,
) : TextWatcher {
    /**
     * Only afterTextChanged does anything, so this hook and onTextChanged stay empty.
     */
    override fun beforeTextChanged(
        sequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun onTextChanged(
        sequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun afterTextChanged(editable: Editable?) {
        // The callback is read from the State on each edit, so a replaced callback takes effect at
        // once, and a null editable is sent as an empty string.
        currentChangeDelegate.value(editable?.toString().orEmpty())
    }
}
