/*
 * Shows the string passed to newInstance in a dialog-hosted WebView by handing it to
 * WebView.loadUrl, and reports the outcome when navigation reaches the success URL. newInstance
 * stores the string in the arguments, onCreate reads it back, and onViewCreated binds the views
 * and calls setupViews, which starts the load. While pages load, a progress dialog covers the
 * screen. The toolbar and web view are revealed only after a page other than the success page
 * finishes. setCallback must be called before the success redirect arrives; otherwise the redirect
 * is not intercepted and simply loads in the WebView.
 */
package com.dallerel.friendi.credit.addcard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerel.friendi.R;
import com.dallerel.friendi.util.ProgressUtils;

public class ThreeDSecureWebFormFragment extends DialogFragment {

    public static final String TAG = ThreeDSecureWebFormFragment.class.getName();

    protected static final String ARG_HTML_CODE = "ARG_HTML_CODE";

    private MaterialDialog progressDialog = null;

    /**
     * Set in onStart and never reset, so completeAuthorization can tell whether the dialog has
     * been shown yet.
     */
    private boolean started;

    /**
     * Null until setCallback runs, and cleared after the first result, so onResult fires at most
     * once for each callback set.
     */
    private Callback callback;
    protected String htmlCode;
    protected Toolbar toolbar;
    protected ProgressBar initialProgress;
    protected WebView webView;

    /**
     * Putting the string in the arguments lets it survive fragment recreation, because onCreate
     * reads it from there and not from a field.
     */
    public static ThreeDSecureWebFormFragment newInstance(String htmlCode) {
        ThreeDSecureWebFormFragment fragment = new ThreeDSecureWebFormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HTML_CODE, htmlCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_threed_secure_form, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // The window is adjusted only when the dialog and its window exist: it is dimmed behind at
        // 0.6, given a transparent background, and stretched to match the parent when isFullScreen
        // returns true.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            if (isFullScreen()) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has null arguments, so this line throws a
        // NullPointerException.
        htmlCode = getArguments().getString(ARG_HTML_CODE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar_actionbar);
        webView = view.findViewById(R.id.webview);
        initialProgress = view.findViewById(R.id.progress_loading);
        setupViews();
    }

    protected void setupViews() {

        toolbar.setTitle(R.string.scr_5_5_2_2_header);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // All three views start hidden, so until the first non-success page finishes, the user
        // sees only the progress dialog from onPageStarted.
        toolbar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        initialProgress.setVisibility(View.GONE);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When the success page itself finishes loading, only the progress dialog closes,
                // and the views keep whatever visibility they had.
                if (!url.contains("https://payments.example/success.html")) {
                    dismissProgress();
                    if (webView != null && webView.getVisibility() != View.VISIBLE)
                        webView.setVisibility(View.VISIBLE);
                    if (toolbar != null && toolbar.getVisibility() != View.VISIBLE)
                        toolbar.setVisibility(View.VISIBLE);
                } else {
                    dismissProgress();
                }
                if (initialProgress != null) {
                    initialProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the success page. If no callback
                // is set, false is returned and the page loads normally.
                if (url.startsWith("https://payments.example/success.html") && callback != null) {
                    completeAuthorization(url);
                    return true;
                }
                return false;
            }
        });

        webView.loadUrl(htmlCode);
    }

    /**
     * For example, a URL ending in success.html?merchant_reference=A1&status=ok gives
     * onResult("A1", "ok"). A missing query parameter is passed as null.
     */
    private void completeAuthorization(String url) {
        dismissProgress();
        Uri uri = Uri.parse(url);
        String reference = uri.getQueryParameter("merchant_reference");
        String status = uri.getQueryParameter("status");
        callback.onResult(reference, status);
        callback = null;
        // The dialog is dismissed only when the activity is alive and onStart has already run. The
        // redirect can arrive while the app is in the background, after its state was saved.
        if (isHolderActivityAlive() && isStarted())
            dismissAllowingStateLoss();
    }

    /**
     * Reuses the existing progress dialog when there is one, and creates it through ProgressUtils
     * otherwise. It is skipped when the activity is finishing or gone, and any exception while
     * showing is swallowed.
     */
    public void showProgress() {
        if (!isHolderActivityAlive()) {
            return;
        }
        try {
            if (progressDialog != null) {
                progressDialog.show();
            } else {
                progressDialog = ProgressUtils.show(getActivity(), "", getString(R.string.general_please_wait));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clearing the field means the next showProgress builds a fresh dialog instead of reusing a
     * dismissed one.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    public boolean isHolderActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    protected boolean isStarted() {
        return started;
    }

    /**
     * Always true here, so onStart sizes the window to match its parent. A subclass can override
     * this to keep the default size.
     */
    protected boolean isFullScreen() {
        return true;
    }

    public interface Callback {
        void onResult(String reference, String status);
    }
}
