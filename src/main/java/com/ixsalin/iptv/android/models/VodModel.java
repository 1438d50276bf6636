/*
 * Holds one movie from a connection's catalogue, with getters for the listed fields and a setter
 * only for favourite. DIFF_CALLBACK lets a list adapter tell moved or updated movies apart, so
 * only rows that really changed are redrawn.
 */
package com.ixsalin.iptv.android.models;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/** One movie. */
public class VodModel extends BaseModel {
    public long uid;
    public long connection_id;
    public long num;
    public String name;
    public String stream_id;
    public String stream_icon;
    public String category_id;
    public String category_name;
    public String added;
    public String container_extension;
    public boolean favourite;
    public boolean parental_control;

    public long getConnection_id() { return connection_id; }
    public long getNum() { return num; }
    public String getName() { return name; }
    public String getStream_id() { return stream_id; }
    public String getStream_icon() { return stream_icon; }
    public String getCategory_name() { return category_name; }
    public String getAdded() { return added; }
    public String getContainer_extension() { return container_extension; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public boolean isParental_control() { return parental_control; }

    /** Same movie when the stream id matches; same content when what a card shows matches. */
    public static final DiffUtil.ItemCallback<VodModel> DIFF_CALLBACK = new DiffUtil.ItemCallback<VodModel>() {
        // Identity is the stream id alone. Objects.equals treats two null ids as equal, so two
        // movies both lacking a stream id count as the same item.
        @Override
        public boolean areItemsTheSame(@NonNull VodModel oldItem, @NonNull VodModel newItem) {
            return Objects.equals(oldItem.stream_id, newItem.stream_id);
        }

        // A row is rebound only when name, icon, favourite or parental_control differ. For
        // example, toggling favourite on the movie with stream_id "42" keeps the item the same but
        // makes the contents differ, so just that card is redrawn. A change in category_name,
        // added, container_extension or num alone does not trigger a redraw.
        @Override
        public boolean areContentsTheSame(@NonNull VodModel oldItem, @NonNull VodModel newItem) {
            return Objects.equals(oldItem.name, newItem.name) && Objects.equals(oldItem.stream_icon, newItem.stream_icon)
                    && oldItem.favourite == newItem.favourite && oldItem.parental_control == newItem.parental_control;
        }
    };
}
