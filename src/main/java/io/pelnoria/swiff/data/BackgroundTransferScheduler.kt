package io.pelnoria.swiff.data

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle

/**
 * Schedules [TransferJobService] runs for one download/install. Job ids are derived
 * from the item id and offset by 10,000.
 */
object BackgroundTransferScheduler {
    const val KeyId = "id"
    const val KeyTitle = "title"

    private const val JobOffset = 10_000

    /** Enqueue a run for [id]/[title]; true when the system accepted the job. */
    fun enqueue(context: Context, id: String, title: String): Boolean {
        val extras = PersistableBundle().apply {
            putString(KeyId, id)
            putString(KeyTitle, title)
        }
        // Scheduling under an id that already has a job replaces that job, so re-enqueueing an
        // item does not run it twice.
        val job = JobInfo.Builder(
            jobId(id),
            ComponentName(context, TransferJobService::class.java),
        ).setExtras(extras)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .apply {
                // 34+: mark the job as user-initiated.
                if (Build.VERSION.SDK_INT >= 34) setUserInitiated(true)
            }
            .build()
        val scheduler = context.getSystemService(JobScheduler::class.java)
        return scheduler?.schedule(job) == JobScheduler.RESULT_SUCCESS
    }

    /** Cancel the pending or running job for [id]. */
    fun cancel(context: Context, id: String) {
        // Uses the same derived id as enqueue; cancelling an id with no job does nothing.
        context.getSystemService(JobScheduler::class.java)?.cancel(jobId(id))
    }

    /**
     * Masking to 30 bits keeps the hash non-negative, and adding 10,000 cannot overflow. A
     * hashCode of -1 gives 0x3FFFFFFF + 10,000 = 1,073,751,823. Different ids with equal masked
     * hashes share a job.
     */
    internal fun jobId(id: String): Int = (id.hashCode() and 0x3FFFFFFF) + JobOffset
}
