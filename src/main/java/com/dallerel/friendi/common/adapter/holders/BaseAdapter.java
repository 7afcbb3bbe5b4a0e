/*
 * Generic RecyclerView adapter that keeps its rows in a private list and pairs each list change
 * with the matching notify call, so the RecyclerView's positions stay in step with the data.
 * Subclasses supply the holder for each view type and the view type for each position, and binding
 * hands the item at a position to the holder's setData. The shared click listener starts as a
 * ModelClickListenerAdapter instance and can be replaced.
 */
package com.dallerel.friendi.common.adapter.holders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.common.adapter.BaseViewHolder;
import com.dallerel.friendi.common.adapter.ModelClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
	/**
	 * Only the methods below change this list, and each change is followed by a notify call.
	 */
	private final ArrayList<T> items = new ArrayList<>();
	private          ModelClickListener<T> modelClickListener = new ModelClickListener.ModelClickListenerAdapter<>();

	@Override
	public abstract BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType);

	@Override
	public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
		holder.setData(get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void add(T object) {
		items.add(object);
		// The new item sits at size - 1 after the add, so adding to a 3-item list notifies
		// position 3.
		notifyItemInserted(items.size() - 1);
	}

	public void add(int index, T object) {
		items.add(index, object);
		notifyItemInserted(index);
	}

	public void addAll(Collection<? extends T> collection) {
		// Appends, but sends a full data-set change rather than a ranged insert, so every row
		// rebinds.
		items.addAll(collection);
		notifyDataSetChanged();
	}

	public void addAll(int index, Collection<? extends T> collection) {
		items.addAll(index, collection);
		// Ranged insert: adding 2 items at index 1 notifies positions 1 and 2; a bad index throws
		// from ArrayList before any notify.
		notifyItemRangeInserted(index, collection.size());
	}

	public void addAll(T[] items) {
		addAll(Arrays.asList(items));
	}

	public void clear() {
		// An already empty list sends no notify.
		if (!items.isEmpty()) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	public T get(int location) {
		return items.get(location);
	}

	public boolean contains(T object) {
		return items.contains(object);
	}

	public int indexOf(T object) {
		return items.indexOf(object);
	}

	@Override
	public abstract int getItemViewType(int position);

	public void remove(int location) {
		if (items.remove(location) != null) {
			notifyItemRemoved(location);
		}
	}

	public void remove(T object) {
		// Only the first item equal by equals() is removed, and an absent item is ignored.
		int index = items.indexOf(object);
		if (index > -1) {
			remove(index);
		}
	}

	public void set(int location, T object) {
		if (items.set(location, object) != null) {
			notifyItemChanged(location);
		}
	}

	public List<T> getItems() {
		// Read-only view backed by the live list, so callers see later changes but cannot change
		// rows without a notify.
		return Collections.unmodifiableList(items);
	}

	/**
	 * @return the modelClickListener
	 */
	public ModelClickListener getModelClickListener() {
		return modelClickListener;
	}

	/**
	 * @param modelClickListener the modelClickListener to set
	 */
	public void setModelClickListener(ModelClickListener<T> modelClickListener) {
		this.modelClickListener = modelClickListener;
	}
}
