/*
 * Lets any View act as a RecyclerView row holder by handing it straight to ViewHolder, without
 * keeping references to child views.
 */
package com.ixsalin.iptv.android.models;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A holder around any view. */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    public ViewWrapper(V itemView) {
        super(itemView);
    }
}
