/*
 * Downloads one shard's game metadata in cursor-ordered batches and sends each batch to a channel.
 * Each loop step requests games after the cursor, saves them as a numbered JSON file, reads the
 * count and last id, and moves the cursor to that id. The loop runs until the cursor reaches the
 * next shard's boundary. A final batch with no file tells the consumer the shard is done.
 */
package io.pelnoria.swiff.data.repository

import java.io.File

import kotlinx.coroutines.channels.Channel

private class ShardBatchProducer(
    private val shard: Int,
    private val startCursors: List<String>,
    private val batchesFolder: File,
    private val repository: GameRepository,
    private val after: String,
    private val before: String,
    private val queue: Channel<GameRepository.MetadataBatch>,
) {
    suspend fun produce() {
        // Exclusive upper bound for this shard, compared with the cursor as a plain string.
        val end = shardBoundary(shard + 1, 4)
        var cursor = startCursors[shard]
        var batchId = 0
        while (cursor < end) {
            val file = batchesFolder.resolve("games-$shard-$batchId.json")
            val bytes = try {
                repository.apiClient.downloadToFile(
                    repository.apiClient.gamesBatchRequest(after, before, cursor),
                    file,
                )
            } catch (error: Throwable) {
                // A failed download leaves no partial file behind; the error still propagates.
                file.delete()
                throw error
            }
            val raw = repository.apiClient.rawGameInfo(file)
            // An empty batch means nothing is left before the boundary, so the cursor jumps to end
            // and the loop exits.
            if (raw.count == 0) {
                file.delete()
                cursor = end
                batchId++
                continue
            }
            val nextCursor = raw.lastId.lowercase()
            // The lowercased last id must be later than the cursor; otherwise the shard fails
            // instead of repeating the same request.
            check(nextCursor.isNotBlank() && nextCursor > cursor) { "Database cursor did not advance" }
            queue.send(
                GameRepository.MetadataBatch(
                    shard = shard,
                    file = file,
                    bytes = bytes,
                    rawCount = raw.count,
                    cursor = nextCursor,
                    shardEnd = end,
                )
            )
            cursor = nextCursor
            batchId++
        }
        // Empty batch signals that this shard is finished.
        queue.send(
            GameRepository.MetadataBatch(
                shard = shard,
                file = null,
                bytes = 0L,
                rawCount = 0,
                cursor = end,
                shardEnd = end,
            )
        )
    }
}

/** Reads one shard's batches from [cursors]`[shard]` up to the next shard's boundary into [out]. */
internal suspend fun GameRepository.readMetadataShard(
    shard: Int,
    cursors: List<String>,
    batchesDir: File,
    settleBound: String,
    releaseBound: String,
    out: Channel<GameRepository.MetadataBatch>,
) = ShardBatchProducer(shard, cursors, batchesDir, this, settleBound, releaseBound, out).produce()
