package io.pelnoria.swiff.ui.state

/**
 * Invokes [onResult] with the number of games found by the games folder scan.
 */
internal suspend fun scanResultNotifier(
    onResult: ((Int) -> Unit),
    found: Int,
) {
    // Runs on the caller's dispatcher, which this function never switches.
    onResult(found)
}
