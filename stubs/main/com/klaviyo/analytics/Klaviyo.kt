// Stand-in for the Klaviyo SDK, a marketing service not served by the registries reached here: it
// keeps what the app hands it.
package com.klaviyo.analytics

import android.content.Context
import android.content.Intent

object Klaviyo {
  var apiKey: String? = null
    private set
  var email: String? = null
    private set
  var pushToken: String? = null
    private set
  val openedPushes = mutableListOf<Intent>()

  fun initialize(apiKey: String, applicationContext: Context) = apply { this.apiKey = apiKey }

  fun setEmail(email: String) = apply { this.email = email }

  fun setPushToken(pushToken: String) = apply { this.pushToken = pushToken }

  fun handlePush(intent: Intent?) = apply { intent?.let { openedPushes.add(it) } }
}
