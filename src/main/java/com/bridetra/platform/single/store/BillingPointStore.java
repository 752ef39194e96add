package com.bridetra.platform.single.store;

import android.content.Context;

import com.bridetra.platform.single.item.BillingPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * The billing points received, by point id, charge key and carrier.
 */
public class BillingPointStore {

    private static BillingPointStore instance;

    private final Context context;
    private final Map<String, BillingPoint> points = new HashMap<String, BillingPoint>();

    private BillingPointStore(Context context) {
        this.context = context;
    }

    /** One store per application. */
    public static synchronized BillingPointStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the store and drops every saved point.
        if (instance == null || instance.context != app) {
            instance = new BillingPointStore(app);
        }
        return instance;
    }

    /** null when no point was saved for these. */
    public synchronized BillingPoint findBillingPoint(String pointId, String key, String mnc) {
        // Parts are joined with "|", so "a|b","c" and "a","b|c" share the key "a|b|c". A null part
        // becomes "null".
        return points.get(pointId + "|" + key + "|" + mnc);
    }

    public synchronized void saveBillingPoint(String pointId, String key, String mnc, BillingPoint point) {
        // Saving again with the same three values replaces the earlier point.
        points.put(pointId + "|" + key + "|" + mnc, point);
    }
}
