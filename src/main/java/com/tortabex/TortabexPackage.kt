package com.tortabex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * The app's own native modules, which the JS side reaches by their getName().
 */
class TortabexPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
      DownloadSystemModule(reactContext),
      FileSystem(reactContext),
      KlaviyoModule(reactContext),
      TimedCallbackModule(reactContext),
  )
}
