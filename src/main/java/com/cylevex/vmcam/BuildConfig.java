package com.cylevex.vmcam;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
