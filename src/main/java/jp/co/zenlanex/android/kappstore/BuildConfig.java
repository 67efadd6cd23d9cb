package jp.co.zenlanex.android.kappstore;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "jp.co.zenlanex.android.kappstore.prod";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "2.9.9";
  public static final Date BUILD_TIME = new Date(1667829327262L);
}
