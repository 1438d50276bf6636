/*
 * Binds a list of menus or categories to RecyclerView rows with one name TextView each. A row
 * click hands the holder and its current adapter position to the listener. MenuModel rows show
 * getName, and every other row is treated as a CategoryModel.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.CategoryModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.skull.island.player.R;

import java.util.List;

/** One focusable row per menu or category, showing its name; a click reports the position. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ParentViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(ParentViewHolder holder, int position);
    }

    private final Context context;
    /**
     * Held by reference, not copied. After changing the list the owner must call a notify method
     * for the rows to update.
     */
    private final List<? extends BaseModel> rows;
    private final OnItemClickListener listener;

    public MenuAdapter(Context context, List<? extends BaseModel> rows, OnItemClickListener listener) {
        this.context = context;
        this.rows = rows;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ParentViewHolder holder, int position) {
        BaseModel row = rows.get(position);
        // Any row that is not a MenuModel is cast to CategoryModel, so another BaseModel subclass
        // in the list throws here.
        holder.name.setText(row instanceof MenuModel ? ((MenuModel) row).getName() : ((CategoryModel) row).getCategory_name());
        // The position is read at click time rather than captured from the bind, so it stays right
        // after inserts or moves. It is NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class ParentViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ParentViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_menu_name);
        }
    }
}
