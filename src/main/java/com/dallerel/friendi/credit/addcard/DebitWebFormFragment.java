/*
 * Shows a debit-card authorisation page in the web form inherited from ThreeDSecureWebFormFragment
 * and reports when the flow reaches a fixed response address. setupViews configures the toolbar
 * and WebView, hides them until another page finishes loading, and loads the htmlCode argument as
 * a URL. When the response address shows up, in either a page finish or a URL override,
 * completeAuthorization fires the callback once and closes the fragment.
 */
package com.dallerel.friendi.credit.addcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallerel.friendi.R;

public class DebitWebFormFragment extends ThreeDSecureWebFormFragment {

    private DebitCallback callback;

    public static DebitWebFormFragment newInstance(String htmlCode) {
        DebitWebFormFragment fragment = new DebitWebFormFragment();
        Bundle args = new Bundle();
        // The value is stored under the inherited ARG_HTML_CODE key. setupViews later loads
        // htmlCode as a URL, not as markup.
        args.putString(ARG_HTML_CODE, htmlCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupViews() {
        toolbar.setTitle(getString(R.string.debit_card));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        // The toolbar, the page and the first spinner start hidden. onPageFinished shows the first
        // two once a page other than the response page has loaded.
        toolbar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        initialProgress.setVisibility(View.GONE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start shows the progress indicator again; onPageFinished and
                // completeAuthorization hide it.
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A page whose URL contains the response address anywhere keeps the form hidden.
                // Only a URL that starts with it also completes the authorisation.
                if (!url.contains("https://payments.example/omannetresponse/default.aspx")) {
                    dismissProgress();
                    if (webView != null && webView.getVisibility() != View.VISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    dismissProgress();
                    if (url.startsWith("https://payments.example/omannetresponse/default.aspx")) {
                        // The null check makes this a one-time call, because completeAuthorization
                        // clears callback and a later finish of the same page then does nothing.
                        if (callback != null) {
                            completeAuthorization(url);
                        }
                    }
                }

                if (initialProgress != null) {
                    initialProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("URL:", url);

                // Returning true stops the WebView from loading the response page once it has been
                // handled. With no callback set, the page loads normally.
                if (url.startsWith("https://payments.example/omannetresponse/default.aspx")) {
                    if (callback != null) {
                        completeAuthorization(url);
                        return true;
                    }
                }

                return false;
            }

        });
        webView.loadUrl(htmlCode);
    }

    public void setCallback(DebitCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback runs before callback is cleared. Clearing it is what keeps
     * shouldOverrideUrlLoading and onPageFinished from reporting the same result twice.
     */
    private void completeAuthorization(String url) {
        dismissProgress();
        callback.onResult();
        callback = null;
        // Dismissal is skipped when the host is gone or the fragment is not started. The response
        // can arrive while the app is in the background, after its state was saved.
        if (isHolderActivityAlive() && isStarted()) dismissAllowingStateLoss();
    }

    public interface DebitCallback {
        void onResult();
    }

}
