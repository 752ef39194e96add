/*
 * Keeps one ChannelGroup in memory for the application, reached through a synchronized, lazily
 * built singleton. The group is null until set and does not survive a process restart.
 */
package com.bridetra.platform.single.store;

import android.content.Context;

import com.bridetra.platform.single.config.ChannelGroup;

/**
 * The channel group cached last.
 */
public class ChannelCache {

    private static ChannelCache instance;

    private final Context context;
    private ChannelGroup group;

    private ChannelCache(Context context) {
        this.context = context;
    }

    /** One cache per application. */
    public static synchronized ChannelCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, which drops the cached group.
        if (instance == null || instance.context != app) {
            instance = new ChannelCache(app);
        }
        return instance;
    }

    public synchronized ChannelGroup getChannelGroup() {
        return group;
    }

    public synchronized void setChannelGroup(ChannelGroup group) {
        this.group = group;
    }
}
