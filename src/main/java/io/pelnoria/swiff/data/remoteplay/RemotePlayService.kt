/*
 * Foreground service that keeps an ongoing, low-importance notification showing while remote play
 * runs. The companion's start and stop send intents to it. Every start command ensures the channel
 * exists, builds a notification that opens MainActivity when tapped, and promotes the service to
 * the foreground. It cannot be bound.
 */
package io.pelnoria.swiff.data.remoteplay

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.R

private const val ChannelId = "remote_play"

private const val NotificationId = 4701

class RemotePlayService : Service() {

    /**
     * Returning null means clients can only start and stop this service, never bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        // The channel is created only when it is missing; if the manager is null, both calls are
        // skipped.
        if (manager?.getNotificationChannel(ChannelId) == null) {
            manager?.createNotificationChannel(
                NotificationChannel(
                    ChannelId,
                    getString(R.string.remote_play_title),
                    NotificationManager.IMPORTANCE_LOW,
                )
            )
        }
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions, and
        // FLAG_UPDATE_CURRENT reuses an existing matching intent.
        val tapIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = Notification.Builder(this, ChannelId)
            .setContentTitle(getString(R.string.remote_play_title))
            .setContentText(getString(R.string.remote_play_service_running))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(tapIntent)
            .setOngoing(true)
            .build()
        // API 34 and later get an explicit special-use foreground type; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                NotificationId, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
            )
        } else {
            startForeground(NotificationId, notification)
        }
        // Not restarted if the process is killed.
        return START_NOT_STICKY
    }

    companion object {
        fun start(context: Context) {
            // startForegroundService obliges the service to call startForeground soon, which
            // onStartCommand does on every start.
            context.startForegroundService(Intent(context, RemotePlayService::class.java))
        }

        fun stop(context: Context) {
            // Stopping the service also removes its foreground notification.
            context.stopService(Intent(context, RemotePlayService::class.java))
        }
    }
}
