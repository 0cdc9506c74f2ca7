/*
 * Runs a game build as a foreground service, showing a notification built from KitBuilder.progress
 * and starting a BuildJob on a background thread while holding a partial wake lock and posting
 * pollTask to the main-thread handler. The "game-build" preferences decide whether to build
 * ("wanted", "paused") and in which mode ("automatic"). The job field stops repeated
 * onStartCommand calls from starting a second thread, and onDestroy removes the poll, cancels work
 * through KitBuilder and releases the lock.
 */
package com.mw2.recomp

import R.BuildJob
import R.KitBuilder
import R.SetupState
import tasks.RefreshRunnable

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import kotlin.concurrent.thread

class GameBuildService : Service() {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    var job: Thread? = null
    var wakeLock: PowerManager.WakeLock? = null

    /**
     * The title follows the "automatic" preference, and setOnlyAlertOnce keeps repeated rebuilds
     * of this notification from alerting again.
     */
    fun createNotification(): Notification {
        val progress = KitBuilder.progress
        return Notification.Builder(this, "mw2-build")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(
                getString(
                    if (getSharedPreferences("game-build", Context.MODE_PRIVATE).getBoolean("automatic", false)) {
                        2131690233
                    } else {
                        2131689555
                    }
                )
            )
            .setContentText(SetupState.getProgressText(this, progress))
            // Indeterminate progress while no total is known
            .setProgress(100, SetupState.getProgressPercent(progress), progress.level == 0)
            .setContentIntent(KitBuilder.launchIntent(this))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .build()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val channel = NotificationChannel(
            "mw2-build",
            getString(R.string.game_build_notification_channel),
            NotificationManager.IMPORTANCE_LOW,
        )
        KitBuilder.notificationManager(this).createNotificationChannel(channel)
        // Goes foreground before checking preferences, so even a start that ends at once has
        // posted the notification; a RuntimeException from startForeground stops the service
        // without a restart request.
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(19800, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(19800, createNotification())
            }
        } catch (problem: RuntimeException) {
            stopSelf()
            return Service.START_NOT_STICKY
        }
        val prefs = getSharedPreferences("game-build", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("wanted", false) || prefs.getBoolean("paused", false)) {
            // When not wanted or paused, the service stops only if no build thread was started; an
            // existing job is not stopped here.
            if (job == null) stopSelf()
            return Service.START_NOT_STICKY
        }
        // The job check keeps a repeated onStartCommand from acquiring a second wake lock, posting
        // pollTask twice or starting another build thread.
        if (job == null) {
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "mw2:game-build",
            ).also { it.acquire(21600000L) }
            handler.post(pollTask)
            val automatic = prefs.getBoolean("automatic", false)
            job = thread(name = "game-build") { BuildJob(this, automatic, 0)() }
        }
        return Service.START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(pollTask)
        if (job != null) KitBuilder.cancelAll()
        // The lock was acquired with a timeout, so it may already have been released; isHeld
        // avoids releasing it twice.
        wakeLock?.takeIf(PowerManager.WakeLock::isHeld)?.release()
        super.onDestroy()
    }

    /**
     * Field initializers run during construction, so pollTask exists before onStartCommand posts
     * it.
     */
    val pollTask = RefreshRunnable(4, this)
}
