// Stand-in for Firebase: its push token comes from Google's servers through Play services (README).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public final class FirebaseMessaging {
  private final FirebaseApp app;

  private FirebaseMessaging(FirebaseApp app) {
    this.app = app;
  }

  public static FirebaseMessaging getInstance() {
    return new FirebaseMessaging(FirebaseApp.getInstance());
  }

  public Task<String> getToken() {
    return new Task<>(app.messagingToken);
  }
}
