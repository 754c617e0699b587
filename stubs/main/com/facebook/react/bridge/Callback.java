// Stand-in for React Native, whose native libraries cannot load here (README): only what is called.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
