package com.tortabex

import android.app.Activity
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.klaviyo.analytics.Klaviyo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start (README): Robolectric creates the manifest's application and launches its launcher
 * activity, as Android does; this prints what reached the screen, Klaviyo and the JS side. Not a
 * test: it asserts nothing, and the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(launch.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(launcher, launch).setup().get()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    println("launched: ${launcher.name}")
    println("component: ${root.jsModuleName}, launch options: version = ${root.appProperties.getString("version")}")
    println("push token handed to Klaviyo: ${Klaviyo.pushToken}")
    println("native modules: ${(app as ReactApplication).reactNativeHost.nativeModules.keys.sorted()}")
  }
}
