package com.syrovia.plugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.syrovia.plugin";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 195;
  public static final String VERSION_NAME = "v3.0.157_b5168_unversioning_modifications!_2019-08-30_17:08:39";
}
