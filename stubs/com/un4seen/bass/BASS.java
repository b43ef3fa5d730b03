package com.un4seen.bass;

/** Stand-in for the BASS native audio library: it only keeps whether it is initialised. */
public class BASS {
  private static boolean initialized;

  public static boolean BASS_Init(int device, int freq, int flags) {
    return !initialized && (initialized = true);
  }

  /**
   * Always 0, BASS's failure value, where BASS returns a plugin handle on success.
   */
  public static int BASS_PluginLoad(String file, int flags) {
    return 0;
  }

  public static boolean BASS_PluginFree(int handle) {
    return initialized;
  }

  public static boolean BASS_Free() {
    return initialized && !(initialized = false);
  }
}
