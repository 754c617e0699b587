/*
 * Passes an email from React Native to the Klaviyo analytics SDK to identify the current profile;
 * no result or promise is returned to JS.
 */
package com.tortabex

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.klaviyo.analytics.Klaviyo

class KlaviyoModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun setEmailForKlaviyo(email: String) {
        Klaviyo.setEmail(email)
    }

    override fun getName(): String {
        return "Klaviyo"
    }
}
