/*
 * Holds one guide programme: channel id, start and end, title and description, read through
 * getters.
 */
package com.ixsalin.iptv.android.models;

/** One programme; times in epoch milliseconds. */
public class EPGModel extends BaseModel {
    public String epg_channel_id;
    public long start_time;
    public long end_time;
    public String programme_title;
    public String description;

    public long getStart_time() { return start_time; }
    public long getEnd_time() { return end_time; }
    public String getProgramme_title() { return programme_title; }
    public String getDescription() { return description; }
}
