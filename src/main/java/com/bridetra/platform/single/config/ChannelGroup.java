package com.bridetra.platform.single.config;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment channel and its configs, by charge key.
 */
public class ChannelGroup {

    private final String name;

    /** charge key -> config */
    public Map<String, ChannelConfig> configs = new HashMap<String, ChannelConfig>();

    /**
     * configs is a public mutable map that callers fill directly. It starts empty.
     */
    public ChannelGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
