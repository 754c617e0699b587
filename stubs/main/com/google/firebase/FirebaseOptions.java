// Stand-in for Firebase: its push token comes from Google's servers through Play services (README).
package com.google.firebase;

public final class FirebaseOptions {
  private String apiKey;
  private String applicationId;
  private String projectId;

  public static final class Builder {
    private final FirebaseOptions options = new FirebaseOptions();

    public Builder setApiKey(String apiKey) {
      options.apiKey = apiKey;
      return this;
    }

    public Builder setApplicationId(String applicationId) {
      options.applicationId = applicationId;
      return this;
    }

    public Builder setProjectId(String projectId) {
      options.projectId = projectId;
      return this;
    }

    public FirebaseOptions build() {
      return options;
    }
  }
}
