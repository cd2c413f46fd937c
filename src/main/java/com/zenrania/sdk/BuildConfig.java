package com.zenrania.sdk;

/**
 * What the SDK's build would generate: the optional web-app features this build switches on (none).
 */
public final class BuildConfig {
  public static final String[] FEATURES = new String[0];

  private BuildConfig() {
  }
}
