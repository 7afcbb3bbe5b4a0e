/*
 * Base for list row holders: it inflates the row layout into the parent without attaching it,
 * keeps the context and click listener, and lets the subclass find its views. setData stores the
 * item for getItem before switchData fills the views.
 */
package com.dallerel.friendi.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected final Context context;
    protected final ModelClickListener<T> listener;
    private T model;

    protected BaseViewHolder(ViewGroup parent, int layoutRes, ModelClickListener<T> listener) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false), listener);
    }

    private BaseViewHolder(View itemView, ModelClickListener<T> listener) {
        super(itemView);
        this.listener = listener;
        this.context = itemView.getContext();
        // Called from the constructor, so subclass fields with initializers are not yet assigned
        // when initViews runs.
        initViews(itemView);
    }

    protected abstract void initViews(View itemView);

    public void setData(T item) {
        // Stored first so that getItem already returns this item inside switchData.
        this.model = item;
        switchData(item);
    }

    protected abstract void switchData(T item);

    protected T getItem() {
        return model;
    }

    protected <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void onRecycled() {
    }
}
