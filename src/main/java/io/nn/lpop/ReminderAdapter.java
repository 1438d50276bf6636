/*
 * Binds a caller-supplied list of reminders to RecyclerView rows inflated from item_reminder, each
 * showing channel name, programme title and a short date-time. Clicks and long-presses go to an
 * OnReminderActionListener with the holder and the row's position, so the caller decides what each
 * action does. The adapter keeps the list reference it was given, so changes the caller makes to
 * that list appear only after the caller notifies the adapter.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.skull.island.player.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/** One focusable row per reminder (channel, programme, start time); click and long-press report the position. */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ItemViewHolder> {
    public interface OnReminderActionListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, int position);

        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    private final Context context;
    private final List<LiveChannelModelforsc> reminders;
    private final OnReminderActionListener listener;

    public ReminderAdapter(Context context, List<LiveChannelModelforsc> reminders, OnReminderActionListener listener) {
        this.context = context;
        this.reminders = reminders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reminder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        LiveChannelModelforsc reminder = reminders.get(position);
        holder.channelName.setText(reminder.getName());
        holder.programmeTitle.setText(reminder.getProgramme_title());
        // The start time goes to new Date(long), so it is read as milliseconds since the epoch. It
        // is shown in the device's locale and time zone, with the SHORT style for both date and
        // time.
        holder.startTime.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(reminder.getStart_time())));
        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved reports its current index. If the item was removed before the layout updated,
        // the listener receives RecyclerView.NO_POSITION (-1) unchanged.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getBindingAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder, holder.getBindingAdapterPosition());
            // Returning true consumes the long-press, so the click listener does not also fire for
            // the same press.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView channelName, programmeTitle, startTime;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Makes each row focusable so key navigation can reach it and trigger the click and
            // long-press handlers.
            itemView.setFocusable(true);
            channelName = itemView.findViewById(R.id.txt_channel_name);
            programmeTitle = itemView.findViewById(R.id.txt_programme_title);
            startTime = itemView.findViewById(R.id.txt_start_time);
        }
    }
}
