/*
 * Posts and updates Android notifications for the database download and for game downloads, all on
 * one low-importance channel. Every public show method funnels into show, which checks canNotify,
 * throttles progress updates per notification id through lastProgressUpdate, and builds the
 * notification with build. Database messages use DatabaseId, while single and grouped game
 * messages share DownloadId, so each post replaces the previous one. A SecurityException while
 * posting turns the enabled flag off, which silences all later posts. transferNotification builds
 * a notification without posting it.
 */
package io.pelnoria.swiff.data

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.R
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class DownloadNotifications(private val context: Context) {
    private val manager = NotificationManagerCompat.from(context)
    /**
     * Keyed by notification id and holding the elapsedRealtime of the last throttled post; only
     * throttled calls write to it.
     */
    private val lastProgressUpdate = ConcurrentHashMap<Int, Long>()

    /**
     * Set by setEnabled or cleared after a refused post; volatile so a change made on one thread
     * is seen by others.
     */
    @Volatile
    private var enabled: Boolean = true

    /**
     * Runs on every construction; the platform keeps an existing channel with the same id rather
     * than adding a second one.
     */
    init {
        val channel = NotificationChannel(
            ChannelId,
            context.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_LOW,
        )
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     * True only if posting has not been disabled here, the POST_NOTIFICATIONS permission is
     * granted on Android 13 and later (earlier versions need none), and the user has not turned
     * off the app's notifications.
     */
    fun canNotify(): Boolean =
        enabled &&
            (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS,
                    ) == PackageManager.PERMISSION_GRANTED
                ) &&
            manager.areNotificationsEnabled()

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Takes the percentage written as "(NN%)" out of the status, e.g. "Extracting (42%)" gives
     * progress 42 and the text "Extracting"; with no match, progress is null and the bar is
     * indeterminate.
     */
    fun showDatabaseProgress(status: String) {
        // Up to three digits are accepted, so a value such as 250 is clamped to 100.
        val progress = Regex("""\((\d{1,3})%\)""")
            .find(status)
            ?.groupValues
            ?.getOrNull(1)
            ?.toIntOrNull()
            ?.coerceIn(0, 100)
        show(
            id = DatabaseId,
            title = context.getString(R.string.sync_downloading_flashpoint_database),
            text = status.replace(Regex("""\s*\(\d{1,3}%\)"""), ""),
            progress = progress,
            ongoing = true,
            throttle = true,
        )
    }

    /**
     * Replaces the database progress with a dismissible notification; it is not throttled, so it
     * posts whenever canNotify allows.
     */
    fun showDatabaseResult(success: Boolean, status: String) {
        show(
            id = DatabaseId,
            title = context.getString(R.string.sync_downloading_flashpoint_database),
            text = status,
            progress = null,
            ongoing = false,
        )
    }

    /**
     * A non-blank text replaces the default "downloaded MB / total MB" line; the bar is
     * determinate only when both byte counts are positive.
     */
    fun showGameProgress(gameId: String, title: String, downloadedBytes: Long, totalBytes: Long, text: String = "") {
        show(
            id = DownloadId,
            title = title,
            text = text.ifBlank { downloadText(downloadedBytes, totalBytes) },
            progress = progressValue(downloadedBytes, totalBytes),
            ongoing = true,
            throttle = true,
        )
    }

    fun showGameGroupProgress(activeCount: Int, name: String, downloadedBytes: Long, totalBytes: Long, text: String = "") {
        // With blank text the line is just the name; otherwise it is "name · text", e.g. "Game A ·
        // Extracting".
        show(
            id = DownloadId,
            title = context.getString(R.string.downloading_games_count, activeCount),
            text = text.ifBlank { name }.let { if (text.isBlank()) it else "$name · $it" },
            progress = progressValue(downloadedBytes, totalBytes),
            ongoing = true,
            throttle = true,
        )
    }

    /**
     * Indeterminate and unthrottled, so a stage change posts at once even right after a progress
     * update.
     */
    fun showGameStage(gameId: String, title: String, detail: String) {
        show(
            id = DownloadId,
            title = title,
            text = detail,
            progress = null,
            ongoing = true,
        )
    }

    fun showGameGroupStage(activeCount: Int, stage: String, detail: String) {
        show(
            id = DownloadId,
            title = context.getString(R.string.downloading_games_count, activeCount),
            text = "$stage · $detail",
            progress = null,
            ongoing = true,
        )
    }

    /**
     * Returned rather than posted, and not gated by canNotify.
     */
    fun transferNotification(title: String): Notification =
        build(
            title,
            context.getString(R.string.download_stage_downloading),
            progress = null,
            ongoing = true,
        )

    /**
     * Text precedence: success message, then a given failure reason, then the generic failure
     * message.
     */
    fun showGameResult(gameId: String, title: String, success: Boolean, failureReason: String = "") {
        show(
            id = DownloadId,
            title = title,
            text = when {
                success -> context.getString(R.string.download_successful)
                failureReason.isNotBlank() -> failureReason
                else -> context.getString(R.string.download_failed_logcat)
            },
            progress = null,
            ongoing = false,
        )
    }

    /**
     * The title counts successes; the text names the failure count only when it is above zero.
     */
    fun showGameGroupResult(succeeded: Int, failed: Int) {
        show(
            id = DownloadId,
            title = context.getString(R.string.downloaded_games_count, succeeded),
            text = if (failed > 0) {
                context.getString(R.string.downloads_failed_count, failed)
            } else {
                context.getString(R.string.download_successful)
            },
            progress = null,
            ongoing = false,
        )
    }

    /**
     * Cancels the download notification only while it is still marked ongoing, so finished results
     * stay visible; the database notification is left alone.
     */
    fun clearOngoing() {
        val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return
        val stale = notificationManager.activeNotifications.filter {
            it.id == DownloadId && (it.notification.flags and Notification.FLAG_ONGOING_EVENT) != 0
        }
        stale.forEach { notificationManager.cancel(it.id) }
    }

    private fun show(
        id: Int,
        title: String,
        text: String,
        progress: Int?,
        ongoing: Boolean,
        throttle: Boolean = false,
    ) {
        // canUpdateProgress runs only for throttled calls, and it records the time, so unthrottled
        // posts never delay later progress.
        if (!canNotify() || throttle && !canUpdateProgress(id)) return
        // Forgetting the timestamp after a final post lets the next progress update for this id
        // post immediately.
        if (!ongoing) lastProgressUpdate.remove(id)
        try {
            manager.notify(id, build(title, text, progress, ongoing))
        } catch (_: SecurityException) {
            // Posting was refused; stop trying to notify.
            enabled = false
        }
    }

    /**
     * Every notification shares one PendingIntent (request code 0, FLAG_UPDATE_CURRENT) that opens
     * MainActivity with the downloads destination extra.
     */
    private fun build(title: String, text: String, progress: Int?, ongoing: Boolean): Notification =
        NotificationCompat.Builder(context, ChannelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java)
                        .putExtra("io.pelnoria.swiff.DESTINATION", "downloads")
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .apply {
                // Ongoing with no progress gives an indeterminate bar, ongoing with progress a
                // 0–100 bar, and finished notifications no bar.
                if (ongoing && progress == null) setProgress(0, 0, true)
                else if (ongoing && progress != null) setProgress(100, progress, false)
            }
            .build()

    /**
     * Example: last post at 10,000 ms, now 10,600 gives false; at 11,000 it gives true and stores
     * 11,000.
     */
    private fun canUpdateProgress(id: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        val previous = lastProgressUpdate[id]
        if (previous != null && now - previous < ProgressUpdateIntervalMs) return false
        lastProgressUpdate[id] = now
        return true
    }

    /**
     * Example: 512 of 2,048 bytes gives 25; zero downloaded or an unknown total gives null.
     */
    private fun progressValue(downloadedBytes: Long, totalBytes: Long): Int? =
        if (downloadedBytes > 0 && totalBytes > 0) {
            ((downloadedBytes * 100) / totalBytes).toInt().coerceIn(0, 100)
        } else {
            null
        }

    /**
     * A total of zero or less shows only the downloaded amount, e.g. 1,572,864 bytes gives "1.5
     * MB".
     */
    private fun downloadText(downloadedBytes: Long, totalBytes: Long): String {
        val downloaded = formatMb(downloadedBytes)
        return if (totalBytes <= 0) "$downloaded MB" else "$downloaded MB / ${formatMb(totalBytes)} MB"
    }

    /**
     * Locale.US keeps a dot as the decimal separator; one MB here is 1,048,576 bytes.
     */
    private fun formatMb(bytes: Long): String = String.format(Locale.US, "%.1f", bytes / 1024f / 1024f)

    /**
     * With two fixed ids, at most one database and one download notification are shown at a time.
     */
    companion object {
        private const val ChannelId = "downloads"
        private const val DatabaseId = 2401
        const val DownloadId = 2402
        private const val ProgressUpdateIntervalMs = 1_000L
    }
}
