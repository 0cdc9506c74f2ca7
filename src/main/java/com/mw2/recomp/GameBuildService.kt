package com.mw2.recomp

import app.render.ForegroundNotifier
import core.BuildTask
import core.GameBuilder
import R.KitBuilder
import core.ProgressFormat
import job.BuildJob
import app.tasks.PostedTask
import util.IoUtils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

class GameBuildService : Service() {
    val handler = Handler(Looper.getMainLooper())
    var job: BuildJob? = null
    var wakeLock: PowerManager.WakeLock? = null

    fun createNotification(): Notification {
        val progress = GameBuilder.progress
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
            .setContentText(ProgressFormat.text(this, progress))
            // Indeterminate progress while no total is known
            .setProgress(100, ProgressFormat.percent(progress), progress.total == 0)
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
        try {
            // On API 34 and later the foreground start goes through ForegroundNotifier. Earlier
            // versions use the fixed id 19800, which differs from GameService's 19799.
            if (Build.VERSION.SDK_INT >= 34) {
                ForegroundNotifier.startBuildForeground(this, createNotification())
            } else {
                startForeground(19800, createNotification())
            }
        } catch (problem: RuntimeException) {
            stopSelf()
            return Service.START_NOT_STICKY
        }
        val prefs = getSharedPreferences("game-build", Context.MODE_PRIVATE)
        // Without a wanted, unpaused build, nothing new starts, and the service only stays while a
        // job it already launched is running.
        if (!prefs.getBoolean("wanted", false) || prefs.getBoolean("paused", false)) {
            if (job == null) stopSelf()
            return Service.START_NOT_STICKY
        }
        // A repeated start command while a job exists takes no second wake lock and posts no
        // second poll.
        if (job == null) {
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "mw2:game-build",
            ).also { it.acquire(21600000L) }
            handler.post(pollTask)
            val automatic = prefs.getBoolean("automatic", false)
            job = IoUtils.launch(false, "game-build", 0, BuildTask(this, automatic, 0), 23)
        }
        return Service.START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(pollTask)
        // Cancel only when this service launched a job.
        if (job != null) GameBuilder.cancel()
        // The lock may already have timed out, and releasing a lock that is not held throws.
        wakeLock?.takeIf(PowerManager.WakeLock::isHeld)?.release()
        super.onDestroy()
    }

    val pollTask = PostedTask(4, this)
}
