/*
 * Callback for a click on a list row, given the row's model and view; the nested class does
 * nothing.
 */
package com.dallerel.friendi.common.adapter;

import android.view.View;

public interface ModelClickListener<T> {

    void onClicked(T model, View view);

    public static class ModelClickListenerAdapter<T> implements ModelClickListener<T> {

        @Override
        public void onClicked(T model, View view) {

        }
    }
}
