/*
 * Pairs a fixed name with a mutable int state; describe gives, for example, "Main state:2".
 */
package com.bridetra.code.analytics.crash;

/**
 * Activity记录，state由ActivityLifecycleTracker设置
 */
class ActivityRecord {

    final String name;

    int state;

    ActivityRecord(String name) {
        this.name = name;
    }

    String describe() {
        return name + " state:" + state;
    }
}
