/*
 * Shows a page in a web view inside an alert dialog and watches its navigation for a fixed success
 * address. onCreateDialog builds the dialog with a cancel button, and once it is shown it
 * configures the web view and loads the html argument as a URL. SecureWebViewClient reads
 * merchant_reference and status from the success URL's query and hands them to the callback once.
 * It then stops loading and closes the dialog.
 */
package com.dallerel.friendi.credit.addcard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dallerel.friendi.R;
import com.dallerel.friendi.util.DialogManager;

public class Secure3dDialog extends DialogFragment {

    private ProgressDialog progressBar;

    public static Secure3dDialog newInstance(String html) {
        Bundle args = new Bundle();
        args.putString("html", html);
        Secure3dDialog fragment = new Secure3dDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull @Override public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final String html = getArguments().getString("html");

        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setView(R.layout.dialog_3d_secure);
        builder.setNegativeButton(R.string.general_action_cancel, null);

        Dialog dialog = builder.create();
        // The web view is looked up in the show listener because by then the dialog has installed
        // the layout given to setView.
        dialog.setOnShowListener(shownDialog -> {
            WebView webView = ((AlertDialog) shownDialog).findViewById(R.id.contentWebView);
            initWebView(webView);
            webView.loadUrl(html);
        });
        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView contentWebView) {
        final WebSettings webSettings = contentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        contentWebView.setVerticalScrollBarEnabled(true);
        contentWebView.setHorizontalScrollBarEnabled(true);
        contentWebView.setWebViewClient(new SecureWebViewClient());
        contentWebView.setWebChromeClient(new SecureChromeClient());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private Callback callback;

    private class SecureWebViewClient extends WebViewClient {

        /**
         * Set once the success URL has been handled; from then on every URL loads normally and the
         * callback cannot fire again.
         */
        boolean isCallbackHandled = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isCallbackHandled) {
                return false;
            }
            if (url.startsWith("https://s3-eu-west-1.amazonaws.com/example-bucket/success.html")) {
                // With no callback set, the success page is let through and the flag stays false,
                // so a later navigation to it can still be reported.
                if (callback != null) {
                    isCallbackHandled = true;
                    final Uri parse = Uri.parse(url);
                    String merchantReference = parse.getQueryParameter("merchant_reference");
                    String status = parse.getQueryParameter("status");
                    // A parameter missing from the query reaches the callback as null, which is
                    // what Uri.getQueryParameter returns for it.
                    callback.onResult(merchantReference, status);
                    callback = null;
                    view.stopLoading();
                    if (getDialog() != null) getDialog().dismiss();
                    // Returning true keeps the WebView from loading the success page after
                    // stopLoading has halted the current one.
                    return true;
                }
            }
            return false;
        }
    }

    public interface Callback {
        void onResult(String merchantReference, String status);
    }

    private static class SecureChromeClient extends WebChromeClient {
    }
}
