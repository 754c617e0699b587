// Stand-in for React Native, whose native libraries cannot load here (README): only what is called.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final ReactActivity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected Context getContext() {
    return activity;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  protected boolean isFabricEnabled() {
    return false;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected ReactRootView createRootView(Bundle bundle) {
    return createRootView();
  }

  /** Puts the root view of the main component, with its launch options, on the screen. */
  public void onCreate(Bundle savedInstanceState) {
    Bundle launchOptions = getLaunchOptions();
    ReactRootView rootView = createRootView(launchOptions);
    rootView.startReactApplication(mainComponentName, launchOptions);
    activity.setContentView(rootView);
  }
}
