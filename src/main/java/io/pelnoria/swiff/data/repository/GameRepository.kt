package io.pelnoria.swiff.data.repository

private const val HOME_SHELF_CANDIDATES = 24

/** Lower bound of [shard] when the first 32 bits of the UUID space are split
 *  into [total] equal parts, as a lowercase UUID; at or past [total], the
 *  highest UUID. */
internal fun shardBoundary(shard: Int, total: Int): String =
    if (shard >= total) "ffffffff-ffff-ffff-ffff-ffffffffffff"
    else ((shard.toLong() shl 32) / total).toString(16).padStart(8, '0') +
        "-0000-0000-0000-000000000000"

/**
 * Number of parallel metadata readers, each over its own slice of the id
 * space (see [shardBoundary]).
 */
private const val METADATA_SHARDS = 4

private const val CHECKPOINT_INTERVAL_MILLIS = 3_000L
