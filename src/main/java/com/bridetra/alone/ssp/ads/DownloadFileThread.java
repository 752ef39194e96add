/*
 * Downloads a file from a URL on a worker thread into basePath + ".tmp" and reports status to a
 * Handler as Bundles. When Content-Length was sent, it renames the file to basePath + ".apk" only
 * if the sizes match; otherwise it renames without a check. run drives it: downloadFile probes the
 * URL once, then either streams the whole body through readStream (no length, or no Accept-Ranges)
 * or keeps calling downloadRange to append ranges from the current temp-file length, which lets a
 * partial temp file resume. readStream, or the end of the range loop, sets the shared success
 * flag, and finishDownload then turns that flag into a final DOWNLOAD_OK or DOWNLOAD_FAILD
 * message. An existing .apk counts as success without any download.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.bridetra.alone.ssp.download.DownloadServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileThread implements Runnable {

    private final static String TAG = "DownFileThread";
    /**
     * Set by readStream or after the range loop; finishDownload and getApkPathIfReady read it once
     * downloadFile is done.
     */
    private boolean success;
    private String url;
    private String apkPath;
    private String tmpPath;
    /**
     * 200 MiB, which is 209,715,200 bytes, used both as a floor before writing starts and as the
     * space that must remain after the rest of the file is written.
     */
    private long minFreeSpace = (long) 1024 * 1024 * 200; // 限制200M空闲硬盘空间
    private Handler handler;
    private Context context;
    /**
     * The progress and pause notices each keep their own timestamp, so they throttle
     * independently; 0 means nothing has been sent yet and lets the first message through.
     */
    private long lastProgressTime;
    private long lastRangeTime;
    private boolean forceDownload;
    /**
     * Copy of the probed size: it stays 0 when the .apk already existed and is negative when the
     * length was unknown, which makes finishDownload skip the size check.
     */
    private int contentLength;
    /**
     * Together with url, it forms the file key that every Bundle carries and that downloadRange
     * compares to detect that the server now sends a different file.
     */
    private String contentDisposition;
    private boolean fileChanged;

    /**
     * apkPath and tmpPath share basePath, so a .tmp left by an interrupted run is picked up and
     * extended by the next thread built with the same basePath.
     */
    public DownloadFileThread(Context context, Handler handler, String url,
                              boolean forceDownload, String basePath, String contentDisposition) {
        AdLogger.debug(TAG, url);
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.forceDownload = forceDownload;
        this.apkPath = basePath + ".apk";
        this.tmpPath = basePath + ".tmp";
        this.contentDisposition = contentDisposition;
    }

    @Override
    public void run() {
        // finishDownload runs after downloadFile whether or not it threw, so the success flag
        // reached so far always decides the final message.
        try {
            downloadFile();

        } catch (IOException e) {
            e.printStackTrace();
        }
        finishDownload();
    }

    private void sendStatus(int what, String text) {
        Bundle b = buildBundle(text);
        handler.sendMessage(handler.obtainMessage(what, b));
    }

    /**
     * Drops the message if one went out less than 5 s ago.
     */
    private void sendStatusThrottled(int what, String text) {
        if (lastRangeTime > 0
                && System.currentTimeMillis() - lastRangeTime < 5 * 1000) {
            return;
        }

        lastRangeTime = System.currentTimeMillis();
        AdLogger.debug(TAG, "file req RANGE " + what);
        Bundle b = buildBundle(text);
        handler.sendMessage(handler.obtainMessage(what, b));
    }

    /**
     * Limited to one message every 5 s and shown in megabytes with two decimals. Because
     * length*100/1024/1024 uses integer division, 5,242,880 bytes gives 500 and shows 5.0M, and
     * the floor of 10486 bytes makes any smaller length show 0.01M instead of 0.0M.
     */
    private void sendProgress(long length) {
        if (lastProgressTime > 0
                && System.currentTimeMillis() - lastProgressTime < 5 * 1000) {
            return;
        }

        lastProgressTime = System.currentTimeMillis();
        AdLogger.debug(TAG, "file req RANGE " + length);
        Bundle b = buildBundle("已下载 "
                + Math.round(Math.max(length, 10486L) * 100 / 1024 / 1024)
                / 100.0 + "M");
        handler.sendMessage(handler.obtainMessage(DownloadServices.DOWNLOAD_UPDATE, b));
    }

    /**
     * The "url" entry holds the file key rather than the raw URL, so the same URL with a different
     * Content-Disposition gives a different key; "s" holds the display text.
     */
    private Bundle buildBundle(String text) {
        Bundle b = new Bundle();
        String key = FileNameUtil.getFileKey(url + contentDisposition);
        b.putString("url", key);
        b.putString("s", text);
        return b;
    }

    /**
     * Returns null until success is set, and also after a failed download.
     */
    public String getApkPathIfReady() {
        if (success) {
            return apkPath;
        } else {
            return null;
        }
    }

    /**
     * With a known Content-Length, the temp file is renamed only on an exact size match. Example:
     * size 1,000,000 with 999,000 bytes on disk sends a check error and deletes the temp file, so
     * the next run starts from zero.
     */
    private void finishDownload() {
        if (success) {
            File tmp = new File(tmpPath);
            File f = new File(apkPath);
            if (tmp.exists()) {
                if (contentLength >= 0) {

                    if (tmp.length() == contentLength) {
                        tmp.renameTo(f);
                        sendStatus(DownloadServices.DOWNLOAD_OK, "下载完成，请点击安装！");
                    } else {
                        sendStatus(DownloadServices.DOWNLOAD_FAILD, "文件校验错误！");
                        tmp.delete();
                    }
                } else {
                    tmp.renameTo(f);
                    sendStatus(DownloadServices.DOWNLOAD_OK, "下载完成，请点击安装！");
                }
            } else {
                // No temp file but an .apk exists: this is the early return in downloadFile, which
                // never touches the temp file.
                if (f.exists()) {
                    sendStatus(DownloadServices.DOWNLOAD_OK, "下载完成，请点击安装！");
                }
            }
        } else {
            sendStatus(DownloadServices.DOWNLOAD_FAILD, "文件下载失败！");
        }
    }

    private void downloadFile() throws IOException {
        try {

            // An existing .apk counts as finished with no network access; a partial download only
            // ever lives in the .tmp file.
            File file = new File(this.apkPath);
            if (file.exists()) {
                AdLogger.debug(TAG, "file exists " + this.apkPath);
                success = true;
                return;
            }

            URL downloadUrl = new URL(this.url);

            // -2 marks a response other than 200; it falls into the size < 0 branch below, the
            // same as a missing Content-Length (-1).
            int size = -2;
            HttpURLConnection connection;
            String ranges;
            {

                try {
                    connection = (HttpURLConnection) downloadUrl.openConnection();
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.connect();

                    // A missing Accept-Ranges header is treated like "none", which forces a single
                    // full-body download.
                    ranges = connection.getHeaderField("Accept-Ranges");
                    if (ranges == null) {
                        ranges = "none";
                    }

                    if (connection.getResponseCode() == 200) {
                        for (String key : connection.getHeaderFields().keySet()) {
                            AdLogger.debug(TAG, "head  " + key + " = "
                                    + connection.getHeaderField(key));
                        }
                        // size is now filled in
                        size = connection.getHeaderFieldInt("Content-Length", -1);
                    } else {
                        AdLogger.debug(TAG,
                                "getResponseCode " + connection.getResponseCode());
                    }

                } catch (Exception e) {
                    // Any failure while opening or probing the connection returns with success
                    // still false, so finishDownload reports a failure.
                    AdLogger.debug(TAG, "getFileSize " + e.getMessage());
                    CrashReporter.report(context, e);
                    return;
                }
            }

            RandomAccessFile raf = null;
            AdLogger.debug(TAG, "originalSize=" + size);
            if (size == 0) {
                // nothing to install: the download ends as failed
                success = false;
                return;
            }
            try {
                // Mode "rw" creates the temp file if it is missing and keeps any existing bytes,
                // which is what lets the range path resume.
                raf = new RandomAccessFile(tmpPath, "rw");
                AdLogger.debug(TAG, "tmp file init length " + raf.length());
            } catch (FileNotFoundException fe) {
                AdLogger.debug(TAG, "RandomAccessFile FileNotFoundException");
                return;
            } catch (IOException fe) {
                AdLogger.debug(TAG, "RandomAccessFile IOException");
                return;
            }

            // The 200 MiB floor is checked before anything is written; since success stays false,
            // finishDownload then also sends its generic failure message.
            if (StorageUtil.getFreeSpace() < minFreeSpace) {
                sendStatus(DownloadServices.DOWNLOAD_FAILD, "存储空间不足！");
                raf.close();
                return;
            }

            contentLength = size;
            if (size < 0) {
                // the server did not send length,
                // simply download the whole thing
                raf.setLength(0);
                readStream(connection.getInputStream(), raf);
                return;

            } else if ("none".equals(ranges)) {
                readStream(connection.getInputStream(), raf);
                return;
            } else if (minFreeSpace > StorageUtil.getFreeSpace()
                    - (long) size + raf.length()) {
                sendStatus(DownloadServices.DOWNLOAD_FAILD, "存储空间不足！");
                raf.close();
                return;
            }

            // Each range opens its own connection. Seeking to the current length appends after any
            // bytes kept from an earlier run.
            connection.disconnect();
            raf.seek(raf.length());

            int chunk = 200 * 1024;
            // Ends only when the temp file reaches size or the key changes; offline waits and
            // failed requests return without growing the file and are retried after their 5 s
            // sleep.
            while (raf.length() < size && !fileChanged) {
                downloadRange(downloadUrl, chunk, size, raf);
            }

            raf.close();
            // A finished loop counts as success unless the file changed; the size match is checked
            // later by finishDownload.
            success = !fileChanged;
        } catch (Exception e) {
            CrashReporter.report(context, e);
        }
    }

    /**
     * Fetches one range starting at the temp-file length and appends the whole response body. With
     * perReq 204,800, current 0 and size 1,000,000 request bytes=0-204800; at current 900,000 the
     * request is bytes=900000-1000000, because nextRangePos is capped at size.
     */
    private void downloadRange(URL downloadUrl, int perReq, int size,
                               RandomAccessFile raf) {
        int current;
        HttpURLConnection connection = null;
        try {
            // Offline without forceDownload: send a throttled pause notice, wait 5 s, and let the
            // caller's loop try again.
            if (!NetworkUtil.isNetworkAvailable(context) && !forceDownload) {
                sendStatusThrottled(DownloadServices.DOWNLOAD_UPDATE, "暂停下载！");
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.report(context, e);
                }
                return;
            }
            current = (int) raf.length();
            int nextRangePos = Math.min(size, current + perReq);
            AdLogger.debug(TAG, "file req RANGE " + current + "-"
                    + nextRangePos);
            try {
                connection = (HttpURLConnection) downloadUrl.openConnection();
            } catch (Exception e) {
                AdLogger.debug(TAG, TAG + e.getMessage());
                CrashReporter.report(context, e);
            }
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("RANGE", "bytes=" + current + "-"
                    + nextRangePos);

            // Reading a header makes HttpURLConnection send the request with the RANGE property
            // set above; an absent Content-Disposition becomes "" before it goes into the key.
            String cd = connection.getHeaderField("Content-Disposition");
            if (cd == null) {
                cd = "";
            }

            String currentKey = FileNameUtil.getFileKey(this.url + cd);
            String expectedKey = FileNameUtil.getFileKey(this.url + contentDisposition);
            if (!currentKey.equals(expectedKey)) {
                // file changed: drop what was downloaded and end the download as failed
                raf.setLength(0);
                fileChanged = true;
                return;
            }
            byte tmp[] = new byte[100 * 1024];
            // Reads until read signals end of stream, which is -1 here because the buffer is never
            // empty.
            while (true) {
                int len = connection.getInputStream().read(tmp);
                if (len > 0) {
                    try {
                        raf.write(tmp, 0, len);
                    } catch (Exception e) {
                        // Sends a read/write error status and waits 5 s; the loop then goes on to
                        // the next read.
                        sendStatus(DownloadServices.DOWNLOAD_FAILD, "文件读写错误");
                        AdLogger.debug(TAG, TAG + e.getMessage());
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            CrashReporter.report(context, e1);
                        }
                        CrashReporter.report(context, e);
                    }
                    sendProgress(raf.length());
                } else {
                    break;
                }

            }
        } catch (Exception e1) {
            // Any other failure, such as a dropped connection, becomes a throttled pause notice
            // plus a 5 s wait; the bytes already written stay, and the next call resumes from the
            // new length.
            AdLogger.debug(TAG, TAG + e1.getMessage());
            sendStatusThrottled(DownloadServices.DOWNLOAD_UPDATE, "暂停下载！");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CrashReporter.report(context, e);
            }
            CrashReporter.report(context, e1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Streams a single response to its end; success is true only if the stream ends normally.
     * Losing the network without forceDownload throws a bare Exception to leave the loop, which
     * sets success false, and both streams are closed either way.
     */
    private void readStream(InputStream in, RandomAccessFile raf) {
        try {
            byte tmp[] = new byte[100 * 1024];
            int len;
            while ((len = in.read(tmp)) > 0) {
                raf.write(tmp, 0, len);
                sendProgress(raf.length());
                if (!NetworkUtil.isNetworkAvailable(context)
                        && !forceDownload) {
                    throw new Exception();
                }

            }
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            try {
                raf.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
