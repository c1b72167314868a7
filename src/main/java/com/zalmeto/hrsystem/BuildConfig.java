package com.zalmeto.hrsystem;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmeto.hrsystem";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PRD";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "2.2.0";
  public static final String AppEnv = "PRD";
}
