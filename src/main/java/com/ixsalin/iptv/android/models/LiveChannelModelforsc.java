/*
 * Holds one programme reminder: the channel, its stream and EPG ids, the programme title and its
 * start and end times. It crosses Parcel boundaries as a single Gson JSON string. writeToParcel
 * serialises the whole object and CREATOR parses that string back.
 */
package com.ixsalin.iptv.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** One reminder of a channel's programme; times in epoch milliseconds. */
public class LiveChannelModelforsc extends BaseModel implements Parcelable {
    public long uid;
    public long connection_id;
    public String name;
    public String stream_id;
    public String epg_channel_id;
    public String programme_title;
    public long start_time;
    public long end_time;

    public long getUid() { return uid; }
    public String getName() { return name; }
    public String getStream_id() { return stream_id; }
    public String getProgramme_title() { return programme_title; }
    public long getStart_time() { return start_time; }
    public long getEnd_time() { return end_time; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<LiveChannelModelforsc> CREATOR = new Creator<LiveChannelModelforsc>() {
        @Override
        public LiveChannelModelforsc createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), LiveChannelModelforsc.class); }

        @Override
        public LiveChannelModelforsc[] newArray(int size) { return new LiveChannelModelforsc[size]; }
    };
}
