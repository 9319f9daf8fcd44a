package androidx.compose.ui.spatial

import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.unit.IntOffset

/** Tells whether this offset is different from [IntOffset.Max], the value for "not set." */
internal val IntOffset.isSet: Boolean
    /**
     * IntOffset.Max serves as the "not set" sentinel, so a real offset must never equal it.
     */
    inline get() = this != IntOffset.Max

/**
 * Returns a bit mask: bit 0 is set when the translation components are identity, bit 1 when all
 * other checked components are identity.
 */
internal fun analyzeComponents(matrix: Matrix): Int {
    val components = matrix.values
    // A 4x4 matrix needs 16 values; with fewer, both bits stay clear.
    if (components.size < 5 * 3 + 1) {
        // not enough components
        return 0
    }

    val allOtherComponentsNotSet =
        (if (components[0] == 1f) 1 else 0) and
            (if (components[1] == 0f) 1 else 0) and
            (if (components[2] == 0f) 1 else 0) and
            (if (components[4] == 0f) 1 else 0) and
            (if (components[5] == 1f) 1 else 0) and
            (if (components[6] == 0f) 1 else 0) and
            (if (components[8] == 0f) 1 else 0) and
            (if (components[9] == 0f) 1 else 0) and
            (if (components[10] == 1f) 1 else 0)

    val translateNotSetAndLast =
        (if (components[12] == 0f) 1 else 0) and
            (if (components[13] == 0f) 1 else 0) and
            (if (components[14] == 0f) 1 else 0) and
            (if (components[15] == 1f) 1 else 0)

    // Identity gives 0b11 = 3, a pure translation gives 2, and a pure scale gives 1 because only
    // bit 0 stays set.
    return translateNotSetAndLast or allOtherComponentsNotSet.shl(1)
}
