/*
 * Shows a list of label strings as RecyclerView rows and reports clicks by holder and current
 * position. The caller maps the position back to its own label list.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.skull.island.player.R;

import java.util.List;

/** One focusable text row per label of a long-press menu; a click reports the position. */
public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.PopupViewHolder> {
    public interface OnPopupItemClickListener {
        void onItemClick(PopupViewHolder holder, int position);
    }

    private final Context context;
    /**
     * The same list object the caller passed, so position i in a click is labels.get(i) of that
     * list.
     */
    private final List<String> labels;
    private final OnPopupItemClickListener listener;

    public PopupListAdapter(Context context, List<String> labels, OnPopupItemClickListener listener) {
        this.context = context;
        this.labels = labels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PopupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
        holder.text.setText(labels.get(position));
        // Read at click time, so it matches labels even after later notified changes. It is
        // NO_POSITION (-1) when the row is being removed, which callers must check before indexing
        // labels.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public static class PopupViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public PopupViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txt_popup_item);
        }
    }
}
