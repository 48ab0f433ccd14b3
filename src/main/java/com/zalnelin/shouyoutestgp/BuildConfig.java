package com.zalnelin.shouyoutestgp;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalnelin.shouyoutestgp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "r";
    public static final int VERSION_CODE = 303;
    public static final String VERSION_NAME = "2.1.303";
}
