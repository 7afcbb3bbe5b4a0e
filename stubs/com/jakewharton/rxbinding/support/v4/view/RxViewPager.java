package com.jakewharton.rxbinding.support.v4.view;

import androidx.viewpager.widget.ViewPager;

import rx.Observable;
import rx.android.MainThreadSubscription;

/**
 * Stand-in for rxbinding-support-v4's RxViewPager (com.jakewharton.rxbinding 1.x); the served one
 * takes the old support library's ViewPager, not the androidx one the app passes.
 * pageSelections emits the current page on subscribe, then each page selected, through a page change
 * listener added on subscribe and removed on unsubscribe.
 */
public final class RxViewPager {

    private RxViewPager() {
    }

    public static Observable<Integer> pageSelections(ViewPager view) {
        return Observable.create(subscriber -> {
            MainThreadSubscription.verifyMainThread();
            ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(position);
                    }
                }
            };
            view.addOnPageChangeListener(listener);
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.removeOnPageChangeListener(listener);
                }
            });
            subscriber.onNext(view.getCurrentItem());
        });
    }
}
