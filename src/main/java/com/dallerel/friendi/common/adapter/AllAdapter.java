/*
 * Builds list rows for mixed models by using each model's type code as the RecyclerView view type.
 * getItemViewType returns the model's getType(), and onCreateViewHolder maps that code to a holder
 * built with the adapter's shared click listener. Every item must report one of the listed codes,
 * because any other code, 13 included, yields no holder. Recycled holders are told through
 * onRecycled so each can drop state it keeps per row.
 */
package com.dallerel.friendi.common.adapter;

import android.view.ViewGroup;

import com.dallerel.friendi.common.Model;
import com.dallerel.friendi.common.adapter.holders.BankCardsListItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.BaseAdapter;
import com.dallerel.friendi.common.adapter.holders.CallsHistoryListItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.DashboardBundleViewHolder;
import com.dallerel.friendi.common.adapter.holders.DataHistoryListItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.FaqTopicItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.FaqTopicQuestionItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.HelpItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.HistoryDateGroupListItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.OfferViewHolder;
import com.dallerel.friendi.common.adapter.holders.PurchaseHistoryListItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.RechargeHistoryListItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.SmsHistoryListItemViewHolder;
import com.dallerel.friendi.common.adapter.holders.TransferHistoryListItemViewHolder;

public class AllAdapter<T extends Model> extends BaseAdapter<T> {

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A model whose getType() returns 7, for example, is drawn by
        // HistoryDateGroupListItemViewHolder. Adding a row kind needs a new code here and a model
        // returning it.
        switch (viewType) {
            case 1:
                return new OfferViewHolder(parent, getModelClickListener());
            case 2:
                return new DashboardBundleViewHolder(parent, getModelClickListener());
            case 3:
                return new HelpItemViewHolder(parent, getModelClickListener());
            case 4:
                return new FaqTopicItemViewHolder(parent, getModelClickListener());
            case 5:
                return new FaqTopicQuestionItemViewHolder(parent, getModelClickListener());
            case 6:
                return new BankCardsListItemViewHolder(parent, getModelClickListener());
            case 7:
                return new HistoryDateGroupListItemViewHolder(parent, getModelClickListener());
            case 8:
                return new CallsHistoryListItemViewHolder(parent, getModelClickListener());
            case 9:
                return new DataHistoryListItemViewHolder(parent, getModelClickListener());
            case 10:
                return new SmsHistoryListItemViewHolder(parent, getModelClickListener());
            case 11:
                return new TransferHistoryListItemViewHolder(parent, getModelClickListener());
            case 12:
                return new RechargeHistoryListItemViewHolder(parent, getModelClickListener());
            case 14:
                return new PurchaseHistoryListItemViewHolder(parent, getModelClickListener());
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The code returned here is the viewType that onCreateViewHolder later receives.
        return get(position).getType();
    }

    @Override
    public void onViewRecycled(BaseViewHolder<T> holder) {
        super.onViewRecycled(holder);
        // Runs after the base recycling, and gives the holder its own cleanup hook, which does
        // nothing by default.
        holder.onRecycled();
    }
}
