/*
 * A history row whose fields are public and only the id has a getter, so the other fields are read
 * and written directly.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * One row of the local search history table.
 */
public class HistoryBean {
    public long history_id;
    public String history_name;
    public String history_time;

    public long getHistory_id() {
        return history_id;
    }
}
