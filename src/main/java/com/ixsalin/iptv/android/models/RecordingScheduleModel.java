/*
 * Holds one scheduled recording: show and channel names, a start and end time, the stream url, an
 * output path, a package name and a status string. Callers fill it through the setters and read
 * uid, the times and the show name through getters.
 */
package com.ixsalin.iptv.android.models;

/** One scheduled recording. */
public class RecordingScheduleModel extends BaseModel {
    public long uid;
    public long connection_id;
    public String showName;
    public String channelName;
    /**
     * Start and end are plain longs, and nothing here enforces that startTime comes before
     * endTime.
     */
    public long startTime;
    public long endTime;
    public String url;
    public String recordpath;
    public String pkgname;
    /**
     * Free text; the class defines no set of allowed status values.
     */
    public String status;

    public long getUid() { return uid; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public String getShowName() { return showName; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public void setShowName(String showName) { this.showName = showName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setUrl(String url) { this.url = url; }
    public void setRecordpath(String recordpath) { this.recordpath = recordpath; }
    public void setPkgname(String pkgname) { this.pkgname = pkgname; }
    public void setStatus(String status) { this.status = status; }
}
