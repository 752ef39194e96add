package com.bridetra.code.analytics.store;

import org.json.JSONArray;

/**
 * A batch of stored events; name holds the _id of the last row loaded, which marks where deletion
 * stops after upload.
 */
public class EventBatch {
    public String name;
    public JSONArray events;
    public String serializedEvents;

    public EventBatch(String name, JSONArray events) {
        this.name = name;
        this.events = events;
        // Serialized once at construction, so later changes to events are not reflected here.
        this.serializedEvents = getEvents().toString();
    }

    public String getName() {
        return this.name;
    }

    public JSONArray getEvents() {
        if (this.events == null) {
            return new JSONArray();
        }

        return this.events;
    }
}
