/*
 * Keeps the running game in a foreground service with an ongoing notification. onCreate creates
 * the "mw2-run" channel and builds the notification once; onStartCommand, which may run several
 * times, only promotes the service with it, so the lateinit field must already be set by onCreate.
 */
package com.mw2.recomp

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

class GameService : Service() {
    lateinit var notification: Notification

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(
            "mw2-run",
            getString(R.string.game_notification_channel),
            NotificationManager.IMPORTANCE_LOW,
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        // Tapping the notification opens GameActivity; FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing matching PendingIntent.
        val pending = PendingIntent.getActivity(
            this,
            0,
            Intent(this, GameActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        notification = Notification.Builder(this, "mw2-run")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.game_title))
            .setContentText(getString(R.string.game_notification_text))
            .setContentIntent(pending)
            .setOngoing(true)
            .setShowWhen(false)
            .build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= 34) {
            // On API 34 and later a foreground service type must be given, here media playback.
            startForeground(19799, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(19799, notification)
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service on
        // its own.
        return Service.START_NOT_STICKY
    }
}
