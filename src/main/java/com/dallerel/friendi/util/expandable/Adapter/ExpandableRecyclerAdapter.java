/*
 * Flattens a list of parents and their children into RecyclerView rows. rows maps each adapter
 * position to a parent index and a child index, and it is rebuilt from the expanded flags whenever
 * a parent opens or closes. Parent holders report clicks back through the ParentViewHolder
 * listener. toggle turns each click into a range insert or removal and a call to the optional
 * ExpandCollapseListener. Subclasses create and bind the holders.
 */
package com.dallerel.friendi.util.expandable.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.util.expandable.Model.ParentListItem;
import com.dallerel.friendi.util.expandable.ViewHolder.ChildViewHolder;
import com.dallerel.friendi.util.expandable.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parent rows, each of which shows its children below it while expanded. A parent's
 * first child is its header row (view type TYPE_CHILD_HEADER), the others are TYPE_CHILD.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ParentViewHolder.ParentListItemExpandCollapseListener {

    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_CHILD_HEADER = 2;

    private final List<? extends ParentListItem> parentItemList;
    /**
     * Holds one flag per parent, indexed like parentItemList and sized once in the constructor, so
     * the parent list is expected to keep its size.
     */
    private final boolean[] expanded;
    /**
     * One entry per shown row: {parent index, child index}, the child index being -1 for the
     * parent row itself.
     */
    private final List<int[]> rows = new ArrayList<>();
    private ExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        this.parentItemList = parentItemList;
        expanded = new boolean[parentItemList.size()];
        for (int i = 0; i < expanded.length; i++) {
            expanded[i] = parentItemList.get(i).isInitiallyExpanded();
        }
        buildRows();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        this.expandCollapseListener = expandCollapseListener;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: parent 0 is collapsed and parent 1 is expanded with three children, so rows are
        // {0,-1},{1,-1},{1,0},{1,1},{1,2}. Position 2 is then the header, and positions 3 and 4
        // are plain children.
        int child = rows.get(position)[1];
        if (child == -1) {
            return TYPE_PARENT;
        }
        return child == 0 ? TYPE_CHILD_HEADER : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH parentViewHolder = onCreateParentViewHolder(viewGroup);
            parentViewHolder.setParentListItemExpandCollapseListener(this);
            return parentViewHolder;
        }
        // viewType is passed on so the subclass can build a different holder for TYPE_CHILD_HEADER
        // than for TYPE_CHILD.
        return onCreateChildViewHolder(viewGroup, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        ParentListItem parent = parentItemList.get(row[0]);
        if (row[1] == -1) {
            PVH parentViewHolder = (PVH) holder;
            // The state is set on each bind, since a recycled holder may still carry the state of
            // the parent it showed before.
            parentViewHolder.setExpanded(expanded[row[0]]);
            onBindParentViewHolder(parentViewHolder, position, parent);
        } else {
            // The child list is fetched again here. row[1] indexes it, so it must hold the same
            // items as when rows was built.
            onBindChildViewHolder((CVH) holder, position, parent.getChildItemList().get(row[1]));
        }
    }

    @Override
    public void onParentListItemExpanded(int position) {
        toggle(position, true);
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        toggle(position, false);
    }

    private void toggle(int position, boolean expand) {
        // A holder that is not yet placed in the list, or is being removed, reports NO_POSITION,
        // and there is no row to look up then.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int parentIndex = rows.get(position)[0];
        // If the parent is already in the requested state, no rows change and no listener is told.
        if (expanded[parentIndex] == expand) {
            return;
        }
        expanded[parentIndex] = expand;
        int childCount = childCount(parentItemList.get(parentIndex));
        // rows is rebuilt before notifying, so getItemCount already matches when RecyclerView asks
        // for it.
        buildRows();
        if (expand) {
            notifyItemRangeInserted(position + 1, childCount);
            if (expandCollapseListener != null) {
                expandCollapseListener.onListItemExpanded(parentIndex);
            }
        } else {
            // From the example above, collapsing parent 1 at position 1 removes positions 2 to 4;
            // expanding it again inserts those three rows back.
            notifyItemRangeRemoved(position + 1, childCount);
            if (expandCollapseListener != null) {
                expandCollapseListener.onListItemCollapsed(parentIndex);
            }
        }
    }

    private void buildRows() {
        rows.clear();
        for (int i = 0; i < parentItemList.size(); i++) {
            rows.add(new int[]{i, -1});
            if (expanded[i]) {
                int childCount = childCount(parentItemList.get(i));
                for (int j = 0; j < childCount; j++) {
                    rows.add(new int[]{i, j});
                }
            }
        }
    }

    /**
     * getChildItemList may return null for an item without children.
     */
    private static int childCount(ParentListItem parent) {
        List<?> children = parent.getChildItemList();
        return children == null ? 0 : children.size();
    }

    /**
     * Told the parent's index in the list when a parent expands or collapses.
     */
    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }
}
