/*
 * Wraps a child row's view as a RecyclerView view holder, adding nothing beyond the base class.
 */
package com.dallerel.friendi.util.expandable.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }

}
