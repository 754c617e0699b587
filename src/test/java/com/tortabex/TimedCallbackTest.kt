/*
 * Tests the TimedCallback module's event printing and its sleep timer, whose callback records the
 * looper it ran on. Time is moved forward with the main looper's idleFor, so timer delays are
 * checked exactly without real waiting.
 */
package com.tortabex

import android.os.Looper
import com.facebook.react.bridge.Callback
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimedCallbackTest {
  private val timedCallback = jsModule<TimedCallbackModule>("TimedCallback")
  private val calls = mutableListOf<Looper?>()
  private val callback = Callback { calls.add(Looper.myLooper()) }
  private val mainLooper = shadowOf(Looper.getMainLooper())

  @Test
  fun addEventPrintsWhatItWasGiven() {
    val out = ByteArrayOutputStream()
    val console = System.out
    System.setOut(PrintStream(out, true))
    try {
      timedCallback.addEvent("chapter 3", "Lisbon", 1.7e12)
    } finally {
      System.setOut(console)
    }
    // The date is printed with Double's toString, hence 1.7E12.
    assertEquals("Given name chapter 3 with location Lisbon and date 1.7E12", out.toString().trim())
  }

  @Test
  fun sleepTimerCallsBackOnMainLooperAfterWholeMinutes() {
    // 2.7 minutes is cut to whole minutes. The callback fires at exactly 2 minutes, not at 2
    // minutes 42 seconds.
    timedCallback.setSleepTimer(2.7, callback)
    mainLooper.idleFor(Duration.ofMinutes(2).minusMillis(1))
    assertTrue(calls.isEmpty())
    mainLooper.idleFor(Duration.ofMillis(1))
    assertEquals(listOf(Looper.getMainLooper()), calls)
  }

  @Test
  fun cancelledSleepTimerNeverCallsBack() {
    timedCallback.setSleepTimer(1.0, callback)
    timedCallback.cancelSleepTimer()
    mainLooper.idleFor(Duration.ofMinutes(5))
    assertTrue(calls.isEmpty())
  }

  @Test
  fun settingSleepTimerAgainReplacesTheEarlierOne() {
    timedCallback.setSleepTimer(1.0, callback)
    // The second call replaces the pending timer. Nothing fires at the first timer's 1 minute, and
    // the callback fires once at 3 minutes.
    timedCallback.setSleepTimer(3.0, callback)
    mainLooper.idleFor(Duration.ofMinutes(2))
    assertTrue(calls.isEmpty())
    mainLooper.idleFor(Duration.ofMinutes(1))
    assertEquals(1, calls.size)
  }
}
