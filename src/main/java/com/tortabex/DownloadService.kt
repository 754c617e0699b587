package com.tortabex

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager

class DownloadService : Service() {
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each enqueued download starts the service again: the lock of the first start is kept,
        // so onDestroy releases the only one.
        if (wakeLock != null) return START_STICKY

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadService:WakeLock")
        // A partial lock keeps the CPU running with the screen off. It has no timeout, so it stays
        // held until onDestroy.
        wakeLock?.acquire()

        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing a lock that is not held throws, hence the isHeld check.
        if (wakeLock != null && wakeLock!!.isHeld){
            wakeLock!!.release()
            wakeLock = null
        }
    }
}
