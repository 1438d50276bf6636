package io.nn.lpop;

import com.ixsalin.iptv.android.models.LiveChannelModel;

/** Posted on the EventBus when a channel row gains focus. */
public class ChannelPlayEvent {
    /**
     * Adapter position of the focused row; channel is that row's model.
     */
    public int position;
    public LiveChannelModel channel;

    public ChannelPlayEvent(int position, LiveChannelModel channel) {
        this.position = position;
        this.channel = channel;
    }
}
