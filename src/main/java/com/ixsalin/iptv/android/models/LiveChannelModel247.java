package com.ixsalin.iptv.android.models;

/** One 24/7 channel (a sibling of LiveChannelModel, not a subtype). */
public class LiveChannelModel247 extends ChannelModel {
}
