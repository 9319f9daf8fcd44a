package io.pelnoria.swiff.data.newgrounds

/**
 * Applies a gateway response that the runtime proxy relayed for [gameId]. A successful unlock is
 * recorded through [NewgroundsRepository.unlockMedal], which emits the unlock event; when the
 * response names no medal id, [requestedMedalId] from the request is used. Medals that a list or
 * legacy response reports as already unlocked are adopted without an event.
 */
fun NewgroundsRepository.reportGatewayResponse(gameId: String, requestedMedalId: String, body: ByteArray) {
    if (gameId.isBlank()) return
    val unlocked = NewgroundsGateway.unlockedMedal(body)
    if (unlocked != null) {
        val id = unlocked.id.ifBlank { requestedMedalId }
        if (id.isNotBlank()) unlockMedal(gameId, unlocked.copy(id = id))
        return
    }
    NewgroundsGateway.unlockedMedals(body).forEach { adoptUnlockedMedal(gameId, it) }
}
