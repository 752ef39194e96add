package com.bridetra.platform.single.store;

import android.content.Context;

import com.bridetra.platform.single.config.ChannelGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel groups configured for each charge key, in the order they were received.
 */
public class ChannelStore {

    private static ChannelStore instance;

    private final Context context;
    private final Map<String, List<ChannelGroup>> groups = new HashMap<String, List<ChannelGroup>>();

    private ChannelStore(Context context) {
        this.context = context;
    }

    /** One store per application. */
    public static synchronized ChannelStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context starts a new, empty store.
        if (instance == null || instance.context != app) {
            instance = new ChannelStore(app);
        }
        return instance;
    }

    /** The groups for key in their stored order, or null when none were saved. */
    public synchronized List<ChannelGroup> getChannelGroups(String key) {
        List<ChannelGroup> list = groups.get(key);
        // Returns a copy, so callers can change the list without touching the store. The groups
        // themselves are shared.
        return list == null ? null : new ArrayList<ChannelGroup>(list);
    }

    public synchronized void saveChannelGroups(String key, List<ChannelGroup> list) {
        // Stores a copy, so later changes to list do not affect the store. A null list throws.
        groups.put(key, new ArrayList<ChannelGroup>(list));
    }
}
