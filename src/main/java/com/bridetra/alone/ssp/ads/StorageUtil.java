/*
 * Helpers for the external storage state, the storage root path, creating directories and free
 * space.
 */
package com.bridetra.alone.ssp.ads;

import android.os.Environment;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static void makeDirs(String path) {
        // Creates any missing parent directories too; whether it succeeded is not reported.
        new File(path).mkdirs();
    }

    /**
     * 目录不存在时创建
     */
    public static void ensureDir(String path) {
        File dir = new File(path);
        // If the path already exists, even as a file, nothing is created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 文件保存位置的可用空间（字节）
     */
    public static long getFreeSpace() {
        // Uses external storage when it is mounted, otherwise the data directory; the result is in
        // bytes.
        File dir = isExternalStorageAvailable() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return dir.getFreeSpace();
    }
}
