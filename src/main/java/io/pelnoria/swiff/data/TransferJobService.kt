package io.pelnoria.swiff.data

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import io.pelnoria.swiff.SwiffApplication
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The job [BackgroundTransferScheduler] schedules for one download/install. The transfer itself
 * runs in the [io.pelnoria.swiff.data.repository.DownloadRepository] scope; this job keeps the
 * process allowed to run while it does, and finishes when the transfer ends.
 */
class TransferJobService : JobService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val waits = ConcurrentHashMap<Int, Job>()

    override fun onStartJob(params: JobParameters): Boolean {
        val id = params.extras.getString(BackgroundTransferScheduler.KeyId).orEmpty()
        val title = params.extras.getString(BackgroundTransferScheduler.KeyTitle).orEmpty()
        val container = (application as SwiffApplication).container
        // Nothing in flight for this id (it finished already, or the process was restarted and the
        // transfer is gone): there is no work for this job.
        val transfer = container.downloadRepository.scheduled(id) ?: return false
        // A user-initiated job must show a notification; it shares the download notification id,
        // so the progress and result updates replace it, and it is left in place when the job ends.
        if (Build.VERSION.SDK_INT >= 34 && params.isUserInitiatedJob) {
            setNotification(
                params,
                DownloadNotifications.DownloadId,
                container.downloadNotifications.transferNotification(title),
                JOB_END_NOTIFICATION_POLICY_DETACH,
            )
        }
        waits[params.jobId] = scope.launch {
            // join() returns however the transfer ends, including when it is cancelled.
            transfer.join()
            waits.remove(params.jobId)
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        waits.remove(params.jobId)?.cancel()
        // The system (or the user, for a user-initiated job) stopped the work: stop the transfer
        // too, rather than leave it running without the job.
        params.extras.getString(BackgroundTransferScheduler.KeyId)?.let {
            (application as SwiffApplication).container.downloadRepository.stopScheduled(it)
        }
        // Not rescheduled: the transfer is queued again from the app.
        return false
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
