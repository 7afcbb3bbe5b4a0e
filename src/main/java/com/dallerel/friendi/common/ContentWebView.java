package com.dallerel.friendi.common;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A WebView for the app's own pages. Links of the app's link scheme, "friendi://host?query", are
 * not loaded: they go to the web callback, which switches on the host (buy, find_store, add, ...).
 * Other links load in the view. Page progress comes from the WebChromeClient, so it is still
 * reported after a screen sets its own WebViewClient.
 */
public class ContentWebView extends WebView {

    /**
     * The app's link scheme.
     */
    public static final String FRIENDI_SCHEME = "friendi";

    private final PublishSubject<Integer> progressSubject = PublishSubject.create();
    private FriendiWebCallback webCallback;

    public ContentWebView(Context context) {
        super(context);
        init();
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressSubject.onNext(newProgress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!FRIENDI_SCHEME.equals(uri.getScheme())) {
                    return false;
                }
                if (webCallback != null) {
                    webCallback.onFriendiLinkClicked(uri);
                }
                return true;
            }
        });
    }

    /**
     * May stay unset; the app's links are then ignored.
     */
    public void setWebCallback(FriendiWebCallback webCallback) {
        this.webCallback = webCallback;
    }

    /**
     * Hot: emits the progress (0 to 100) of every load from the time of subscription.
     */
    public Observable<Integer> getProgressObservable() {
        return progressSubject.asObservable();
    }

    public interface FriendiWebCallback {
        void onFriendiLinkClicked(Uri uri);
    }
}
