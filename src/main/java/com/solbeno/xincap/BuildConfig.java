package com.solbeno.xincap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solbeno.yuechuanghui";
  public static final String BUILD_TYPE = "release_yuechuanghui";
  public static final String FLAVOR = "yuechuanghui";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "";
  // Fields from build type: release_yuechuanghui
  public static final String inviteCode = "66888";
}
