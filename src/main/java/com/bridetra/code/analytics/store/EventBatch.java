package com.bridetra.code.analytics.store;

import org.json.JSONArray;

/**
 * A batch of stored events; lastId holds the _id of the last row loaded, which marks where deletion
 * stops after upload.
 */
public class EventBatch {
    public String lastId;
    public JSONArray events;
    public String serializedEvents;

    public EventBatch(String lastId, JSONArray events) {
        this.lastId = lastId;
        this.events = events;
        // Serialized once at construction, so later changes to events are not reflected here.
        this.serializedEvents = getEvents().toString();
    }

    public String getLastId() {
        return this.lastId;
    }

    public JSONArray getEvents() {
        if (this.events == null) {
            return new JSONArray();
        }

        return this.events;
    }
}
