/*
 * A WebView that reports itself as a text editor, so the input method framework treats it as a
 * target for the soft keyboard. Every constructor only passes its arguments on to WebView.
 */
package com.dallerel.friendi.credit.addcard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CcWebView extends WebView {
    public CcWebView(Context context) {
        super(context);
    }

    public CcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CcWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CcWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CcWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
}
