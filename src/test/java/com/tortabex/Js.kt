package com.tortabex

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/** Takes the JS side's part: a module got by its name through the app's own registration. */
@Suppress("UNCHECKED_CAST")
fun <T> jsModule(name: String): T =
    (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.nativeModules[name] as T

/** A JS promise: calls [block] with it and waits until it settles. */
fun settle(block: (Promise) -> Unit): JsPromise = JsPromise().also(block).apply {
  assertTrue("promise settled", settled.await(10, TimeUnit.SECONDS))
}

class JsPromise : Promise {
  val settled = CountDownLatch(1)
  var value: Any? = null
  var error: Throwable? = null

  override fun resolve(value: Any?) {
    this.value = value
    settled.countDown()
  }

  override fun reject(code: String, throwable: Throwable) {
    error = throwable
    settled.countDown()
  }
}

/** A zip archive of the given entry names and texts. */
fun zip(vararg entries: Pair<String, String>): ByteArray = java.io.ByteArrayOutputStream().also { bytes ->
  java.util.zip.ZipOutputStream(bytes).use { zip ->
    for ((name, text) in entries) {
      zip.putNextEntry(java.util.zip.ZipEntry(name))
      zip.write(text.toByteArray())
    }
  }
}.toByteArray()
