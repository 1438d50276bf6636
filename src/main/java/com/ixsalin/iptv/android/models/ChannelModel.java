/*
 * Holds the fields that live and 24/7 channels have in common, with getters and a few setters, as
 * an abstract base that the concrete channel classes extend. toString gives a short label made of
 * the class name, number, name and stream id.
 */
package com.ixsalin.iptv.android.models;

/** The fields a live and a 24/7 channel share; the two stay sibling types. */
public abstract class ChannelModel extends BaseModel {
    public long uid;
    public long connection_id;
    public long num;
    public String name;
    public String stream_id;
    public String stream_icon;
    public String stream_type;
    public String category_id;
    public String category_name;
    public String epg_channel_id;
    public String linkTS;
    public String linkM3u8;
    public String user_agent;
    /**
     * Only favourite and channelarchive have setters among these flags, so they are the ones
     * changed through methods after loading; all fields are still public.
     */
    public boolean favourite;
    public boolean channelarchive;
    public boolean parental_control;

    public long getUid() { return uid; }
    public long getConnection_id() { return connection_id; }
    public long getNum() { return num; }
    public String getName() { return name; }
    public String getStream_id() { return stream_id; }
    public String getStream_icon() { return stream_icon; }
    public String getStream_type() { return stream_type; }
    public String getCategory_name() { return category_name; }
    public String getEpg_channel_id() { return epg_channel_id; }
    public String getLinkTS() { return linkTS; }
    public String getLinkM3u8() { return linkM3u8; }
    public String getUser_agent() { return user_agent; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public boolean isChannelarchive() { return channelarchive; }
    public void setChannelarchive(boolean channelarchive) { this.channelarchive = channelarchive; }
    public boolean isParental_control() { return parental_control; }

    @Override
    public String toString() {
        // For example, a LiveChannelModel with num 7, name "News" and stream_id "301" gives
        // LiveChannelModel{7 News stream_id=301}. Null fields print as null.
        return getClass().getSimpleName() + "{" + num + " " + name + " stream_id=" + stream_id + "}";
    }
}
