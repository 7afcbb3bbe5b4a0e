/*
 * Expandable list of roaming rates. Each parent row shows the title of a
 * RoamingRatesResponse.Card, and each child row shows the first two strings of a list in its left
 * and right labels. The base adapter supplies the parents, children and view types, and the bind
 * methods cast them. So parents must be Card objects and children string lists, or a
 * ClassCastException is thrown. Child rows of the inherited TYPE_CHILD type use the details
 * layout; every other child type uses the header layout with the same holder class.
 */
package com.dallerel.friendi.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.RoamingRatesResponse;
import com.dallerel.friendi.util.expandable.Adapter.ExpandableRecyclerAdapter;
import com.dallerel.friendi.util.expandable.Model.ParentListItem;
import com.dallerel.friendi.util.expandable.ViewHolder.ChildViewHolder;
import com.dallerel.friendi.util.expandable.ViewHolder.ParentViewHolder;

import java.util.List;

public class RoamingDataAdapter extends ExpandableRecyclerAdapter<RoamingDataAdapter.Top10ParentViewHolder, RoamingDataAdapter.Top10ChildViewHolder> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public RoamingDataAdapter(List <? extends ParentListItem> parentList, Context context) {
        super(parentList);
        mLayoutInflater=LayoutInflater.from(context);
        mContext=context;
    }

    @Override
    public Top10ParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View parentView = mLayoutInflater.inflate(R.layout.list_item_group, parentViewGroup, false);
        return new Top10ParentViewHolder(parentView);
    }

    @Override
    public Top10ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup,int viewType) {
        // Any child view type other than TYPE_CHILD is drawn as a header row.
        if(viewType==TYPE_CHILD ){
            View childView = mLayoutInflater.inflate(R.layout.list_item_details, childViewGroup, false);
            return new Top10ChildViewHolder(childView);
        }else{
            View childView = mLayoutInflater.inflate(R.layout.list_item_details_header, childViewGroup, false);
            return new Top10ChildViewHolder(childView);
        }

    }

    @Override
    public void onBindParentViewHolder(Top10ParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Throws ClassCastException if a parent item is not a roaming Card.
        RoamingRatesResponse.Card card=(RoamingRatesResponse.Card) parentListItem;
        parentViewHolder.bind(card);
    }

    @Override
    public void onBindChildViewHolder(Top10ChildViewHolder childViewHolder, int position, Object childListItem) {
        // The cast is unchecked, so a list holding non-strings fails only when bind reads its
        // elements.
        List<String> item=(List<String>)childListItem;
        childViewHolder.bind(item);
    }

    /**
     * Only delegates to the superclass. The overrides in the parent holder below do the same.
     */
    @Override
    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        super.setExpandCollapseListener(expandCollapseListener);
    }

    class Top10ParentViewHolder extends ParentViewHolder {

        TextView mLabelGroupName;

        Top10ParentViewHolder(View itemView) {
            super(itemView);
            mLabelGroupName = itemView.findViewById(R.id.title_group);
        }

        void bind(RoamingRatesResponse.Card card) {
            mLabelGroupName.setText(card.getTitle());
        }

        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);
        }
    }

    class Top10ChildViewHolder extends ChildViewHolder  {
        TextView mLabelLeft;
        TextView mLabelRight;

        public Top10ChildViewHolder(View itemView) {
            super(itemView);
            mLabelLeft=itemView.findViewById(R.id.label_left);
            mLabelRight=itemView.findViewById(R.id.label_right);
        }

        void bind(List<String> item) {
            // A null list or a missing label view throws NullPointerException, which is swallowed,
            // so the row keeps its earlier text. A list with one element sets the left label and
            // then throws IndexOutOfBoundsException, which is not caught.
            try {
                mLabelLeft.setText(item.get(0));
                mLabelRight.setText(item.get(1));
            }catch (NullPointerException e){
            }
        }
    }
}
