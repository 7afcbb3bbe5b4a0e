package com.jakewharton.rxbinding.support.v7.widget;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import rx.Observable;
import rx.android.MainThreadSubscription;

/**
 * Stand-in for rxbinding-appcompat-v7's RxToolbar (com.jakewharton.rxbinding 1.x); the served one
 * takes the old support library's Toolbar, not the androidx one the app passes. navigationClicks
 * emits null for each tap on the navigation button, through a click listener set on subscribe and
 * cleared on unsubscribe.
 */
public final class RxToolbar {

    private RxToolbar() {
    }

    public static Observable<Void> navigationClicks(Toolbar view) {
        return Observable.create(subscriber -> {
            MainThreadSubscription.verifyMainThread();
            View.OnClickListener listener = v -> {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            };
            view.setNavigationOnClickListener(listener);
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.setNavigationOnClickListener(null);
                }
            });
        });
    }
}
