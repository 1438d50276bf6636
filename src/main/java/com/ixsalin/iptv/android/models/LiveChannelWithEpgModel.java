/*
 * Pairs one live channel with its programme list, in the same shape as the 24/7 pair. The fields
 * are public and mutable.
 */
package com.ixsalin.iptv.android.models;

import java.util.List;

/** A live channel together with its programmes. */
public class LiveChannelWithEpgModel extends BaseModel {
    public LiveChannelModel liveTVModel;
    public List<EPGModel> epg_list;

    public LiveChannelModel getLiveTVModel() { return liveTVModel; }
    public void setLiveTVModel(LiveChannelModel liveTVModel) { this.liveTVModel = liveTVModel; }
    public List<EPGModel> getEpg_list() { return epg_list; }
    /**
     * Assigns epg_list. The 24/7 counterpart names its setter setEpg_list, so the two types cannot
     * be filled through the same setter name.
     */
    public void setEpgDes_list(List<EPGModel> epg_list) { this.epg_list = epg_list; }
}
