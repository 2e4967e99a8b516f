package com.ralbetra.qualify.database.entity;

/**
 * Row of the weekly details table; start and end are boxed, so they can be null, while count
 * defaults to 0 when unset.
 */
public class UsageSummary {

    private Integer id;

    private String name;

    private String label;

    private Long start;

    private Long end;

    private int count;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
