/*
 * Builds the ad SDK's storage paths: a BrideTraAd folder on external storage when StorageUtil
 * reports it available, else the app's cache directory, with one subfolder per use that is created
 * on lookup.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * sd卡目录管理
 */
public class DirectoryPaths {

  /**
   * Availability is checked on every call, so successive calls can return different roots.
   */
  public static String getBaseDir(Context context) {
    if (StorageUtil.isExternalStorageAvailable()) {
      String baseDir = StorageUtil.getExternalStoragePath() + "/BrideTraAd";
      StorageUtil.makeDirs(baseDir);
      return baseDir;
    } else {
      return context.getCacheDir().getPath();
    }
  }

  public static String getApkDir(Context context) {
    // Sub-paths end with a slash so a file name can be appended directly, as the download service
    // does with the APK directory.
    String path = getBaseDir(context) + "/APK/";
    StorageUtil.ensureDir(path);
    return path;
  }

  public static String getDmResDir(Context context) {
    String path = getBaseDir(context) + "/dm_res/";
    StorageUtil.ensureDir(path);
    return path;
  }

  public static String getLogDir(Context context) {
    String path = getBaseDir(context) + "/LOG/";
    StorageUtil.ensureDir(path);
    return path;
  }

  public static String getFileDir(Context context) {
    String path = getBaseDir(context) + "/File/";
    StorageUtil.ensureDir(path);
    return path;
  }

  public static String getSplashDir(Context context) {
    String path = getBaseDir(context) + "/splash/";
    StorageUtil.ensureDir(path);
    return path;
  }
}
