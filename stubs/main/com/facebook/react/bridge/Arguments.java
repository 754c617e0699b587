// Stand-in for React Native, whose native libraries cannot load here (README): only what is called.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Copies what is handed to JS into plain collections, where the real bridge builds native ones. */
public final class Arguments {
  public static Map<String, Object> makeNativeMap(Map<String, Object> map) {
    return new HashMap<>(map);
  }

  public static List<Object> makeNativeArray(List<?> list) {
    return list == null ? new ArrayList<>() : new ArrayList<>(list);
  }
}
