/*
 * Exposes a React Native module named TimedCallback with a log-only addEvent and a one-shot sleep
 * timer. setSleepTimer posts a Runnable to the main looper that calls the JavaScript callback
 * after the given minutes. The latest pending Runnable is kept in sleepTimerJob, so a new timer
 * replaces the old one and cancelSleepTimer removes it.
 */
package com.tortabex

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.concurrent.TimeUnit

class TimedCallbackModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var sleepTimerJob: Runnable? = null

    override fun getName(): String {
        return "TimedCallback"
    }

    @ReactMethod
    fun addEvent(name: String, location: String, date: Double) {
        println("Given name ${name} with location ${location} and date ${date}")
    }

    @ReactMethod
    fun setSleepTimer(interval: Double, callback: Callback) {
        println("setTimer called w interval ${interval}")
        val job = Runnable {
            callback.invoke(null)
        }
        // Setting the timer again replaces the earlier one, so only the latest can fire.
        sleepTimerJob?.let { mainHandler.removeCallbacks(it) }
        // The minutes are cut to a whole number first, so 1.9 waits 1 minute and 0.5 waits 0 ms.
        mainHandler.postDelayed(
            job,
            TimeUnit.MINUTES.toMillis(interval.toLong())
        )
        // Kept so a later set or cancel can remove this exact Runnable.
        sleepTimerJob = job
    }

    @ReactMethod
    fun cancelSleepTimer() {
        println("cancelSleepTimer called")
        // Does nothing if no timer is pending, and a cancelled callback is never invoked.
        sleepTimerJob?.apply {
            mainHandler.removeCallbacks(this)
            sleepTimerJob = null
        }
    }
}
