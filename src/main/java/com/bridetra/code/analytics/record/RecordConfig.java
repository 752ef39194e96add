/*
 * Holds the process-wide reporting settings in one eagerly created instance: the network level
 * needed to upload, the batch size, the flush interval in seconds, the cache limit in bytes, the
 * valid and open flags, the ANR restart flag and a global property map. Fields start at the class
 * defaults and change through the setters, which RecordConfigResponseHandler calls when a config
 * reply arrives. updateConfig sends an empty JSON body through EventUploader with that handler
 * attached.
 */
package com.bridetra.code.analytics.record;

import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.common.JsonBuilder;
import com.bridetra.code.analytics.upload.EventUploader;

import java.util.Map;

public class RecordConfig {

    /** 默认网络状态 */
    public static final NET DEFAULT_NET = NET.NET_DEFAULT;
    /** 默认上报记录数量 */
    public static final int DEFAULT_COUNT = 10;
    /** 默认上报时间间隔（单位：秒）*/
    public static final int DEFAULT_TIME = 60;
    /** 默认上报缓存文件大小（单位：字节）*/
    public static final long DEFAULT_CACHE = 32 * 1024 * 1024;
    /** ANR时是否重启应用的默认值 */
    private static boolean DEFAULT_RESTART_FOR_ANR = false;

    /**
     * Created at class load, so getInstance never returns null and every caller shares the same
     * mutable fields, without synchronization.
     */
    private static RecordConfig recordConfig = new RecordConfig();

    private NET reportNetState = DEFAULT_NET;
    /** 默认打点记录数量 */
    private int maxReportCount = DEFAULT_COUNT;
    /** 默认上报时间 */
    private int maxReportInterval = DEFAULT_TIME;
    /** 默认上报缓存记录大小 */
    private long maxCacheSize = DEFAULT_CACHE;
    /**
     * Set to false by the config reply handler when the server answers with code 1001.
     */
    private boolean valid = true;
    private boolean isOpen = true;
    private boolean restartForAnr = DEFAULT_RESTART_FOR_ANR;
    /**
     * Stays null until setGlobalProperties is called; the getter hands back the stored reference
     * itself.
     */
    private Map globalProperties;


    /**
     * The private constructor keeps the class to the single static instance.
     */
    private RecordConfig(){};

    public static RecordConfig getInstance(){
        return recordConfig;
    }

    public final boolean isValid() {
        return valid;
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final boolean isOpen() {
        return isOpen;
    }

    public final void setOpen(boolean open) {
        isOpen = open;
    }


    public final long getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Limit in bytes; EventDatabase compares the database file length against it before each
     * insert.
     */
    public void setMaxCache(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    public final NET getReportNetState() {
        return reportNetState;
    }

    public void setNet(NET reportNetState) {
        this.reportNetState = reportNetState;
    }

    public final int getMaxReportCount() {
        return maxReportCount;
    }

    public void setMaxReportCount(int maxReportCount) {
        this.maxReportCount = maxReportCount;
    }

    public final int getMaxReportInterval() {
        return maxReportInterval;
    }

    /**
     * The interval is in seconds; WorkerHandler multiplies it by 1000 to get the delay before a
     * code 3 flush.
     */
    public void setFlushInterval(int maxReportInterval) {
        this.maxReportInterval = maxReportInterval;
    }

    public boolean isRestartForANR() {
        return restartForAnr;
    }

    public void setRestartForANR(boolean restartForAnr) {
        this.restartForAnr = restartForAnr;
    }

    public final Map getGlobalProperties() {
        return globalProperties;
    }

    public void setGlobalProperties(Map globalProperties) {
        this.globalProperties = globalProperties;
    }

    /**
     * 请求应用更新配置
     */
    public static void updateConfig(){
        // 服务器地址
        String requestServerUrl = "";

        // 生成请求参数
        String post = JsonBuilder.create()
                .toJsonString();

        // 发送请求
        EventUploader.upload(requestServerUrl, post , new RecordConfigResponseHandler());
    }

}
