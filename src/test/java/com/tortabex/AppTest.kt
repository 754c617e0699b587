package com.tortabex

import android.content.Intent
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.google.firebase.FirebaseApp
import com.klaviyo.analytics.Klaviyo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun launch() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.let {
    // The manifest's launcher must be MainActivity, and setup() then drives it through create,
    // start and resume, so its startup work has run before any assertion.
    assertEquals(MainActivity::class.java.name, it.component!!.className)
    Robolectric.buildActivity(MainActivity::class.java, it).setup()
  }

  @Test
  fun startShowsTortabexAndHandsPushTokenAndLaunchIntentToKlaviyo() {
    val activity = launch().get()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    assertEquals("tortabex", root.jsModuleName)
    assertEquals("7.75.0", root.appProperties.getString("version"))
    assertEquals("YOUR_KLAVIYO_PUBLIC_KEY", Klaviyo.apiKey)
    assertEquals(FirebaseApp.getInstance().messagingToken, Klaviyo.pushToken)
    // last() is used because openedPushes only grows and may hold earlier intents. The launch
    // intent itself must be handed over, as assertSame shows.
    assertSame(activity.intent, Klaviyo.openedPushes.last())
  }

  @Test
  fun pushOpenedWhileRunningReachesKlaviyo() {
    val push = Intent("com.tortabex.PUSH_OPENED")
    launch().newIntent(push)
    assertEquals(push.action, Klaviyo.openedPushes.last().action)
  }

  @Test
  fun jsReachesTheFourModulesByName() {
    val modules = (app as ReactApplication).reactNativeHost.nativeModules
    // Keys are the modules' getName() values, and the next check pairs them, sorted, with the
    // expected classes in that same alphabetical order.
    assertEquals(setOf("DownloadSystem", "FileSystem", "Klaviyo", "TimedCallback"), modules.keys)
    assertEquals(listOf(DownloadSystemModule::class, FileSystem::class, KlaviyoModule::class, TimedCallbackModule::class),
        modules.keys.sorted().map { modules[it]!!::class })
  }

  @Test
  fun emailReachesKlaviyoProfile() {
    jsModule<KlaviyoModule>("Klaviyo").setEmailForKlaviyo("reader@tortabex.test")
    assertEquals("reader@tortabex.test", Klaviyo.email)
  }
}
