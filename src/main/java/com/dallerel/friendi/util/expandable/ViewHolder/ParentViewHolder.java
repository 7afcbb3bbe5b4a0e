/*
 * Keeps a parent row's expanded flag. A tap on the row flips that flag, calls a hook for
 * subclasses and reports the row's adapter position to one listener, which the adapter sets to
 * itself.
 */
package com.dallerel.friendi.util.expandable.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a parent row. A click on the row expands or collapses its children.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    private boolean expanded;
    private ParentListItemExpandCollapseListener expandCollapseListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            // The flag is flipped before onExpansionToggled and the listener run, so both see the
            // new state.
            setExpanded(!expanded);
            onExpansionToggled(expanded);
            if (expandCollapseListener != null) {
                if (expanded) {
                    // getAdapterPosition is the row position, not the parent index; the adapter
                    // maps it back to the parent through its rows.
                    expandCollapseListener.onParentListItemExpanded(getAdapterPosition());
                } else {
                    expandCollapseListener.onParentListItemCollapsed(getAdapterPosition());
                }
            }
        });
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Called after a click changed the state; expanded is the new state.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener expandCollapseListener) {
        this.expandCollapseListener = expandCollapseListener;
    }

    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }
}
