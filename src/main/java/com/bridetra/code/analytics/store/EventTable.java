/*
 * Maps each table constant to its SQL name, which is used when building statements.
 */
package com.bridetra.code.analytics.store;

/**
 * 事件表
 */
public enum EventTable {
    EVENTS("events");

    private final String tableName;

    EventTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
