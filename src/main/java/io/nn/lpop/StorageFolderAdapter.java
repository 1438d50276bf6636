/*
 * Shows one row per folder item with only its name; the item's path is not displayed. A click
 * sends the holder and the row's current position to the FolderClickListener. Because the adapter
 * shares the caller's list, that position indexes the same list the caller later refills.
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

import java.util.ArrayList;

/**
 * Rows of the folder browser. It keeps the caller's list object: the picker dialog refills that
 * list in place and then calls notifyDataSetChanged.
 */
public class StorageFolderAdapter extends RecyclerView.Adapter<StorageFolderAdapter.FolderViewHolder> {
    public interface FolderClickListener {
        void onFolderClick(FolderViewHolder holder, int position);
    }

    private final Context context;
    private final ArrayList<StorageFolderLoader.FolderItem> items;
    private final FolderClickListener listener;

    public StorageFolderAdapter(Context context, ArrayList<StorageFolderLoader.FolderItem> items, FolderClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_storage_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        // Every item is shown the same way, including the ".." entry whose path is "root" that
        // StorageFolderLoader.getFolders puts first.
        holder.name.setText(items.get(position).getName());
        // The position is taken at click time, so after the list is refilled and notified it
        // matches the new contents. It is -1 if the row is no longer bound.
        holder.itemView.setOnClickListener(v -> listener.onFolderClick(holder, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public FolderViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_folder_name);
        }
    }
}
