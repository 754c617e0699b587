// Stand-in for React Native, whose native libraries cannot load here (README): only what is called.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String jsModuleName;
  private Bundle appProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public void setIsFabric(boolean isFabric) {}

  public void startReactApplication(String moduleName, Bundle initialProperties) {
    jsModuleName = moduleName;
    appProperties = initialProperties;
  }

  public String getJSModuleName() {
    return jsModuleName;
  }

  public Bundle getAppProperties() {
    return appProperties;
  }
}
