package com.ralbetra.qualify.database.entity;

/**
 * Row of the weekly details table; start and startTimeMid are boxed, so they can be null, while
 * count defaults to 0 when unset.
 */
public class UsageSummary {

    private Integer id;

    private String name;

    private String startDate;

    private Long start;

    private Long startTimeMid;

    private int count;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public Long getStart() {
        return start;
    }

    public Long getStartTimeMid() {
        return startTimeMid;
    }

    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public void setStartTimeMid(Long startTimeMid) {
        this.startTimeMid = startTimeMid;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
