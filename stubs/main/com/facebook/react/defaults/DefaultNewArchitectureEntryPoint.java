// Stand-in for React Native, whose native libraries cannot load here (README): only what is called.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static final boolean fabricEnabled = false;
}
