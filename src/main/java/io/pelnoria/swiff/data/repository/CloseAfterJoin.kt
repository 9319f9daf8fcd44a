/*
 * Suspends until every producer job has completed, then closes the batch channel so consumers
 * iterating it can finish.
 */
package io.pelnoria.swiff.data.repository

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.joinAll

private suspend fun closeAfterJoin(
    producers: List<Job>,
    queue: Channel<GameRepository.MetadataBatch>
) {
    producers.joinAll()
    // Closing before the join would make the producers' remaining sends fail.
    queue.close()
}
