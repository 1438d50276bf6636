/*
 * Shows channels that carry EPG data as RecyclerView rows for catch-up selection. Each bind loads
 * the channel logo through Glide and sets the name and number. loadCurrentProgram then finds the
 * programme that has not yet ended and, once that lookup completes, fills in its title, time range
 * and a progress bar. Times are formatted in the time zone stored in the app preferences. Row
 * clicks go to the listener, together with the holder and the position it was bound at.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.skull.island.player.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class CatchupChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so any change to
     * it must be followed by a RecyclerView notify call.
     */
    public List<LiveChannelWithEpgModel> channels;
    public Context context;
    public LayoutInflater inflater;
    public OnItemClickListener itemClickListener;
    public SimpleDateFormat timeFormat;

    public interface OnItemClickListener {
        void onItemClick(ChannelViewHolder channelViewHolder, int position);
    }

    public CatchupChannelAdapter(Context context, List<LiveChannelWithEpgModel> channels, OnItemClickListener itemClickListener) {
        this.context = context;
        this.channels = channels;
        this.itemClickListener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
        this.timeFormat = DateFormats.getTimeFormat(this.context);
        // The zone is read once here, so a later preference change only affects adapters built
        // after it.
        this.timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZoneId()));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one kind of row is created, so viewType is ignored.
        View convertView = this.inflater.inflate(R.layout.cardview_catchup_channel, parent, false);
        return new ChannelViewHolder(convertView);
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView channelName;
        public final TextView channelNum;
        public final ImageView logo;
        public final ProgressBar progressBar;
        public final TextView showName;
        public final TextView showTime;

        public ChannelViewHolder(View convertView) {
            super(convertView);
            this.logo = convertView.findViewById(R.id.media_image);
            this.channelName = convertView.findViewById(R.id.text_channel_name);
            this.showName = convertView.findViewById(R.id.text_show_name);
            this.showTime = convertView.findViewById(R.id.text_show_time);
            this.channelNum = convertView.findViewById(R.id.text_channel_num);
            this.progressBar = convertView.findViewById(R.id.progress_show_duration);
        }
    }

    @Override
    @SuppressLint({"CheckResult", "SetTextI18n"})
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder1, final int position) {
        UtilMethods.logDebug("recy1212_", "onBindViewHolder");
        // Every holder comes from onCreateViewHolder, so this check always passes and mainly
        // guards the cast.
        if (holder1 instanceof ChannelViewHolder) {
            final ChannelViewHolder holder = (ChannelViewHolder) holder1;
            LiveChannelWithEpgModel channel = this.channels.get(position);
            LiveChannelModel liveChannelModel = channel.getLiveTVModel();
            String logoUrl = liveChannelModel.getStream_icon();
            // The TV icon shows while the logo loads and also when the URL fails to load.
            RequestOptions logoOptions = new RequestOptions().placeholder(R.drawable.ic_smart_tv_svg).error(R.drawable.ic_smart_tv_svg);
            Glide.with(this.context).load(logoUrl).apply(logoOptions).into(holder.logo);
            holder.channelName.setText(liveChannelModel.getName());
            holder.channelNum.setText(String.valueOf(liveChannelModel.getNum()));
            // Old programme text from a recycled row stays visible until the lookup finishes and
            // replaces or hides it.
            loadCurrentProgram(channel, holder);
            // The listener is set again on each bind so the captured position matches this
            // binding; with a null listener a click does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CatchupChannelAdapter.this.itemClickListener != null) {
                        CatchupChannelAdapter.this.itemClickListener.onItemClick(holder, position);
                    }
                }
            });
        }
    }

    // Finds the first EPG entry that has not ended yet and shows its title, time range and progress
    @SuppressLint({"StaticFieldLeak"})
    public final void loadCurrentProgram(final LiveChannelWithEpgModel channel, final ChannelViewHolder holder) {
        // The lookup runs off the main thread and the views are updated on completion, only if the
        // holder still shows this channel (it may have been recycled for another one meanwhile).
        holder.itemView.setTag(channel);
        new BackgroundTask<Void, Void>() {
            public EPGModel currentShow;

            @Override
            public Void doInBackground(Void... args) {
                // With no EPG list, currentShow stays null and the programme views are hidden.
                if (channel.getEpg_list() == null) {
                    return null;
                }
                // Example: with entries ending at 9:00, 10:00 and 11:00 and the clock at 9:30, the
                // 10:00 entry is picked; this relies on the list being in time order.
                for (int i = 0; i < channel.getEpg_list().size(); i++) {
                    EPGModel epgModel = channel.getEpg_list().get(i);
                    if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                        this.currentShow = epgModel;
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // This compares by identity against the tag set when this lookup began.
                if (holder.itemView.getTag() != channel) {
                    return;
                }
                if (this.currentShow != null) {
                    holder.showName.setText(this.currentShow.getProgramme_title());
                    long startTime = this.currentShow.getStart_time();
                    // Worked example in milliseconds: a show from 10:00 to 11:00 viewed at 10:15
                    // gives a max of 3,600,000 and progress of 900,000, a quarter-full bar. If the
                    // picked entry has not started yet, progress is negative and the bar shows
                    // empty.
                    long duration = this.currentShow.getEnd_time() - startTime;
                    long currentTime = System.currentTimeMillis() - startTime;
                    holder.showTime.setText(String.format("%s - %s", CatchupChannelAdapter.this.timeFormat.format(this.currentShow.getStart_time()), CatchupChannelAdapter.this.timeFormat.format(this.currentShow.getEnd_time())));
                    holder.progressBar.setMax((int) duration);
                    holder.progressBar.setProgress((int) currentTime);
                    holder.showName.setVisibility(View.VISIBLE);
                    holder.showTime.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    return;
                }
                // GONE collapses the row's programme area instead of leaving blank space.
                holder.showName.setVisibility(View.GONE);
                holder.showTime.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        // channels must not be null, because neither this method nor the constructor checks it.
        return this.channels.size();
    }
}
