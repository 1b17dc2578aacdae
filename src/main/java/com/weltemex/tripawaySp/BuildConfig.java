package com.weltemex.tripawaySp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
