package com.ixsalin.iptv.android.models;

/** One live channel. */
public class LiveChannelModel extends ChannelModel {
}
