package com.tortabex

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.klaviyo.analytics.Klaviyo
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

  companion object {
    // Firebase project settings
    private const val YOUR_API_KEY = "YOUR_FIREBASE_API_KEY"
    private const val YOUR_PROJECT_ID = "YOUR_FIREBASE_PROJECT_ID"
    private const val YOUR_APPLICATION_ID = "YOUR_FIREBASE_APPLICATION_ID"

    // KLAVIYO
    private const val KLAVIYO_KEY = "YOUR_KLAVIYO_PUBLIC_KEY"
  }

  /**
   * Firebase is set up before Klaviyo, and Klaviyo before the token request, so the token callback
   * below can hand the token to an initialized Klaviyo.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // FIREBASE
    // Create FirebaseOptions.
    val options = FirebaseOptions.Builder()
        .setApiKey(YOUR_API_KEY)
        .setApplicationId(YOUR_APPLICATION_ID)
        .setProjectId(YOUR_PROJECT_ID)
        .build()

    // Initialize FirebaseApp with the options.
    try {
        // getInstance throws IllegalStateException when no default app exists yet, so
        // initializeApp runs only on the first creation in the process.
        FirebaseApp.getInstance()
    } catch (e: IllegalStateException) {
        FirebaseApp.initializeApp(applicationContext, options)
    }

    // Initialize Klaviyo
    Klaviyo.initialize(
      KLAVIYO_KEY,
      applicationContext
    )
    // Register the push token with Klaviyo
    FirebaseMessaging.getInstance().token.addOnSuccessListener { token: String ->
      Klaviyo.setPushToken(token)
    }
    // onNewIntent is not called for the launching intent, so it is passed here by hand to let a
    // push that cold-started the activity reach Klaviyo.
    onNewIntent(intent)
    // Registering the underlying activity using intent will allow you to monitor push open events
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Every later intent delivered to this activity is handed to Klaviyo.
    Klaviyo.handlePush(intent)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "tortabex"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [MainActivityDelegate]
   * with the fabric flag taken from [DefaultNewArchitectureEntryPoint].
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(this, false, MainActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled))

  open class MainActivityDelegate(
      activity: ReactActivity,
      mainComponentName: String,
      private val fabricEnabled: Boolean
  ) : ReactActivityDelegate(activity, mainComponentName) {

    // Both createRootView overloads use this same flag, so the root view always agrees with
    // isFabricEnabled.
    override fun isFabricEnabled(): Boolean = fabricEnabled

    override fun createRootView(): ReactRootView {
      val view = ReactRootView(context)
      view.setIsFabric(fabricEnabled)
      return view
    }

    override fun createRootView(bundle: Bundle?): ReactRootView {
      val view = ReactRootView(context)
      view.setIsFabric(fabricEnabled)
      return view
    }

    override fun getLaunchOptions(): Bundle {
      val bundle = Bundle()
      // These launch options reach the root JS component as initial props.
      bundle.putString("version", "7.75.0")
      return bundle
    }
  }
}
