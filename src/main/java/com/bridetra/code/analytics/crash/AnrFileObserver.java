/*
 * Watches the ANR directory for files closed after writing and logs what it finds there. A missing
 * directory is logged and the check stops. For a directory it logs the modification time of
 * traces.txt when that file exists and is readable. For a path that is not a directory it logs its
 * modification time, or a note that it cannot be read. In both of those cases it then calls
 * startWatching again.
 */
package com.bridetra.code.analytics.crash;

import android.os.FileObserver;

import com.bridetra.code.analytics.RLog;

import java.io.File;

public class AnrFileObserver extends FileObserver {
    private static String anrDirectory = "/data/anr";

    public AnrFileObserver() {
        // Registers for CLOSE_WRITE only; any other event value reaching onEvent falls to the
        // default branch and is ignored.
        super(anrDirectory, FileObserver.CLOSE_WRITE);
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                //检查目录
                checkAnrDirectory();
                break;
            default:
                // just ignore
                break;
        }
    }

    public void checkAnrDirectory() {
        File anrDir = new File(anrDirectory);
        String message;
        // A missing directory returns here, before the startWatching call at the end of this
        // method.
        if (!anrDir.exists()) {
            message = "ANR文件夹不存在";
            RLog.u(message);
            return;
        }

        if (anrDir.isDirectory()) {
            File file = new File(anrDir, "traces.txt");
            if (file.exists() && file.canRead()) {
                // lastModified gives milliseconds since the epoch, appended to the message as a
                // raw number.
                message = "date" + file.lastModified();
                RLog.u(message);
            }
        } else {
            if (anrDir.canRead()) {
                message = "dir date" + anrDir.lastModified();
            } else {
                message = "当前不是文件夹 且不可读";
            }
            RLog.u(message);
        }
        // Reached only when the directory path exists.
        super.startWatching();
    }
}
