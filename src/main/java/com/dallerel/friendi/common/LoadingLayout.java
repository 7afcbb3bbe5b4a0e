package com.dallerel.friendi.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallerel.friendi.R;
import com.jakewharton.rxbinding.view.RxView;

import java.io.IOException;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Holds the content given in XML and shows it, a progress indicator, or an error text with a
 * retry button in its place. The content children are moved into one container when inflation
 * finishes, so their own visibility is left as the screen sets it.
 */
public class LoadingLayout extends FrameLayout {

    private final FrameLayout contentView;
    private final ProgressBar progressView;
    private final LinearLayout retryView;
    private final TextView retryTextView;

    private final PublishSubject<Void> retryClicks = PublishSubject.create();
    private final PublishSubject<Void> retrySubscribed = PublishSubject.create();

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        contentView = new FrameLayout(context);

        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);

        retryTextView = new TextView(context);
        retryTextView.setGravity(Gravity.CENTER);
        Button retryButton = new Button(context);
        retryButton.setText(R.string.loading_layout_retry);
        retryView = new LinearLayout(context);
        retryView.setOrientation(LinearLayout.VERTICAL);
        retryView.setGravity(Gravity.CENTER);
        retryView.addView(retryTextView);
        retryView.addView(retryButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        retryView.setVisibility(GONE);

        RxView.clicks(retryButton).subscribe(retryClicks);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A <fragment> tag's view is finished twice by the inflater: move the children once.
        if (contentView.getParent() != null) {
            return;
        }
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            contentView.addView(child);
        }
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(retryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the progress indicator, then emits a single null so a chain can go on from it.
     */
    public Observable<Void> showLoading() {
        contentView.setVisibility(INVISIBLE);
        retryView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        return Observable.just(null);
    }

    public void hideLoading() {
        progressView.setVisibility(GONE);
        retryView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }

    /**
     * The error may be null. An I/O failure says the connection failed; anything else gets the
     * general error text.
     */
    public LoadingLayout showRetry(Throwable throwable) {
        retryTextView.setText(throwable instanceof IOException
                ? R.string.loading_layout_error_connection
                : R.string.loading_layout_error_general);
        contentView.setVisibility(INVISIBLE);
        progressView.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Emits on each tap of the retry button. Screens subscribe again after every error and never
     * unsubscribe, so a new subscription ends the earlier ones: each tap reaches the latest
     * subscriber only, and one tap starts one reload.
     */
    public Observable<Void> getRetryButtonClickObservable() {
        return Observable.defer(() -> {
            retrySubscribed.onNext(null);
            return retryClicks.takeUntil(retrySubscribed);
        });
    }
}
