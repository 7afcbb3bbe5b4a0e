package com.paginate;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for Paginate (com.paginate); the served one takes the old support library's RecyclerView,
 * not the androidx one the app passes. After each scroll and each layout, and once at build, it calls
 * onLoadMore when the last shown row is within five rows of the end, or the list is empty, unless
 * isLoading() or hasLoadedAllItems(). It draws no loading row: setHasMoreDataToLoad(false) stops the
 * calls until it is set true again. unbind stops watching and may be called twice.
 */
public class Paginate {
    private static final int LOADING_TRIGGER_THRESHOLD = 5;

    public interface Callbacks {
        void onLoadMore();

        boolean isLoading();

        boolean hasLoadedAllItems();
    }

    public static Builder with(RecyclerView recyclerView, Callbacks callbacks) {
        return new Builder(recyclerView, callbacks);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private final Callbacks callbacks;

        Builder(RecyclerView recyclerView, Callbacks callbacks) {
            this.recyclerView = recyclerView;
            this.callbacks = callbacks;
        }

        public Paginate build() {
            return new Paginate(recyclerView, callbacks);
        }
    }

    private final RecyclerView recyclerView;
    private final Callbacks callbacks;
    private boolean hasMoreDataToLoad = true;
    private boolean bound = true;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            checkEndOffset();
        }
    };
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkEndOffset;

    private Paginate(RecyclerView recyclerView, Callbacks callbacks) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        checkEndOffset();
    }

    public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
        this.hasMoreDataToLoad = hasMoreDataToLoad;
    }

    public void unbind() {
        bound = false;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private void checkEndOffset() {
        if (!bound || !hasMoreDataToLoad || callbacks.isLoading() || callbacks.hasLoadedAllItems()) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        int childCount = recyclerView.getChildCount();
        int lastShown = childCount == 0 ? -1 : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
        if (itemCount == 0 || lastShown + LOADING_TRIGGER_THRESHOLD >= itemCount - 1) {
            callbacks.onLoadMore();
        }
    }
}
