/*
 * Holds one monthly aggregation row, shaped exactly like AppUsageEntry. Name, timestamp and count
 * are set before insertApps stores it, and getId stays null unless the id is filled some other
 * way.
 */
package com.ralbetra.qualify.database.entity;

public class InstalledApp {

    private Integer id;

    private String name;

    private Long timestamp;

    private int count;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
