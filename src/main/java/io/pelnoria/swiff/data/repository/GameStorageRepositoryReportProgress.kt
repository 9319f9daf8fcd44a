package io.pelnoria.swiff.data.repository

import kotlin.jvm.internal.Ref

private suspend fun reportProgress(
        delta: Long,
        copiedBytes: Ref.LongRef,
        reportedBytes: Ref.LongRef,
        totalBytes: Long,
        onProgress: suspend (Long, Long) -> Unit,
    ) {
        copiedBytes.element += delta
        // Report at most once per MiB copied, and always when the copy completes.
        val shouldReport =
            copiedBytes.element - reportedBytes.element >= 1_048_576L || copiedBytes.element == totalBytes
        if (shouldReport) {
            // Later reports wait for another full MiB past this point, e.g. 600 KiB chunks report
            // at 1200 KiB.
            reportedBytes.element = copiedBytes.element
            onProgress(copiedBytes.element, totalBytes)
        }
    }
