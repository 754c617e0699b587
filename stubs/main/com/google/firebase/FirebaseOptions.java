// Stand-in for Firebase: its push token comes from Google's servers through Play services (README).
// The options reach no server here, so nothing keeps them.
package com.google.firebase;

public final class FirebaseOptions {
  public static final class Builder {
    public Builder setApiKey(String apiKey) {
      return this;
    }

    public Builder setApplicationId(String applicationId) {
      return this;
    }

    public Builder setProjectId(String projectId) {
      return this;
    }

    public FirebaseOptions build() {
      return new FirebaseOptions();
    }
  }
}
