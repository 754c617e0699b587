// Stand-in for React Native, whose native libraries cannot load here (README): only what is called.
package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
  private final Application application;
  private Map<String, NativeModule> modules;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  /** The packages' modules, created once as the bridge does, by the names JS calls them. */
  public synchronized Map<String, NativeModule> getNativeModules() {
    if (modules == null) {
      modules = new HashMap<>();
      ReactApplicationContext context = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          modules.put(module.getName(), module);
        }
      }
    }
    return modules;
  }
}
