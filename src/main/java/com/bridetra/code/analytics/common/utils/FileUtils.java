/*
 * Small file helpers: a readable size string, the whole text of a UTF-8 file, and a check for one
 * native library inside the installed APK. The reading and APK methods catch IOException
 * themselves and return a default ("" or false) instead of throwing.
 */
package com.bridetra.code.analytics.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bridetra.code.analytics.RLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 获取大小
     */
    public static String formatFileSize(long size) {
        // Units are tested from largest to smallest, so the first match wins. Example: 1536 gives
        // 1.5KB, and 200 * 1024 * 1024 gives val = 200, which is over 100, so "200MB". Negative
        // sizes fall through to the bytes branch.
        String formatted;
        if (size >= 1024L * 1024L * 1024L * 1024L) { //TB
            formatted = String.format(Locale.getDefault(), "%.1fTB", size / (1024f * 1024f * 1024f * 1024f));
        } else if (size >= 1024L * 1024L * 1024L) { //GB
            formatted = String.format(Locale.getDefault(), "%.1fGB", size / (1024f * 1024f * 1024f));
        } else if (size >= 1024 * 1024L) { //MB
            float val = size / (1024f * 1024f);
            String format = val > 100 ? "%.0fMB" : "%.1fMB";
            // The MB and KB branches pass no explicit Locale, so they use the default format
            // locale.
            formatted = String.format(format, val);
        } else if (size >= 1024L) { //KB
            float val = size / 1024f;
            String format = val > 100f ? "%.0fKB" : "%.1fKB";
            formatted = String.format(format, val);
        } else {
            formatted = String.format(Locale.getDefault(), "%dB", size);
        }
        return formatted;
    }

    /**
     * 读取文件
     */
    public static String readFileText(String filePath) {

        // Returns "" when the file is missing, cannot be read or fails mid-read, so callers cannot
        // tell failure from an empty file.
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(streamReader);
                String line = null;
                StringBuilder stringBuilder = new StringBuilder();

                while ((line = reader.readLine()) != null) {

                    RLog.i(line);

                    // Each line gets "\n" appended, so the result ends with a newline even when
                    // the file does not. Each line is also logged.
                    stringBuilder.append(line).append("\n");
                }
                return stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Only the underlying stream is closed. The reader wrappers hold no resources of
                // their own beyond it.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            RLog.i("file read fail " + filePath);
        }

        return "";
    }

    /**
     * APK中是否打包了libreport-lib.so
     */
    public static boolean hasReportLibrary(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkgDir = appInfo.dataDir;
            String libDir = appInfo.nativeLibraryDir;
            String apkDir = appInfo.sourceDir;
            String publicApkDir = appInfo.publicSourceDir;
            int targetSdkVersion = appInfo.targetSdkVersion;
            // Opens the installed APK as a zip and looks up one exact path, so only the armeabi
            // folder counts.
            ZipFile zFile = new ZipFile(appInfo.sourceDir);
            ZipEntry entry = zFile.getEntry("lib/armeabi/libreport-lib.so");
            // The entry was fetched before closing and is only tested for null afterwards.
            zFile.close();
            if(entry != null) {
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


}
