/*
 * Pairs one 24/7 channel with the list of its programmes, each with a plain getter and setter. The
 * fields are public too, so callers may read or replace them directly.
 */
package com.ixsalin.iptv.android.models;

import java.util.List;

/** A 24/7 channel together with its programmes (not a LiveChannelWithEpgModel). */
public class LiveChannel247WithEpgModel extends BaseModel {
    public LiveChannelModel247 liveTVModel;
    /**
     * Null until set. Nothing here keeps the list in sync with liveTVModel, so matching the
     * programmes to the channel is the caller's job.
     */
    public List<EPGModel> epg_list;

    public LiveChannelModel247 getLiveTVModel() { return liveTVModel; }
    public void setLiveTVModel(LiveChannelModel247 liveTVModel) { this.liveTVModel = liveTVModel; }
    public List<EPGModel> getEpg_list() { return epg_list; }
    public void setEpg_list(List<EPGModel> epg_list) { this.epg_list = epg_list; }
}
