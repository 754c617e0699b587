// Stand-in for Firebase: its push token comes from Google's servers through Play services (README).
package com.google.firebase;

import android.content.Context;
import java.util.UUID;

public final class FirebaseApp {
  private static FirebaseApp defaultApp;
  /** The token Firebase Cloud Messaging issues to this app instance. */
  public final String messagingToken = UUID.randomUUID().toString();

  public static synchronized FirebaseApp getInstance() {
    if (defaultApp == null) {
      throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }
    return defaultApp;
  }

  public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
    if (defaultApp != null) {
      throw new IllegalStateException("FirebaseApp [DEFAULT] already exists");
    }
    defaultApp = new FirebaseApp();
    return defaultApp;
  }
}
