/*
 * Compound balance card that inflates a layout with three text views into itself, takes its title
 * from the android:text XML attribute, and lets callers fill the title, validity and value through
 * chained setters. Every constructor routes through init, so the child views are bound however the
 * view is created.
 */
package com.dallerel.friendi.home.friendi.dahsboard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallerel.friendi.R;

public class BalanceView extends FrameLayout {

    private TextView titleView;

    private TextView validityView;

    private TextView valueView;

    public BalanceView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public BalanceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BalanceView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public BalanceView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Shared by all constructors; attrs is null when the view is built from code, in which case
     * getText(0) returns null and the title starts empty. Index 0 is the position of
     * android.R.attr.text in attrsArray, so any added attribute must be read at its own index.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_dashboard_balance, this);
        int[] attrsArray = {   // TypedArray index:
                android.R.attr.text,    // 0
        };
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, attrsArray);
        CharSequence title = a.getText(0);
        titleView = findViewById(R.id.text1);
        titleView.setText(title);
        // Recycled only after the title has been read; the TypedArray must not be used past this
        // point.
        a.recycle();

        validityView = findViewById(R.id.text2);
        valueView = findViewById(R.id.text3);
    }

    /**
     * Each setter returns this so calls can be chained, and relies on init having already bound
     * the child views.
     */
    public BalanceView setTitle(CharSequence text) {
        titleView.setText(text);
        return this;
    }

    public BalanceView setValidity(CharSequence text) {
        validityView.setText(text);
        return this;
    }

    public BalanceView setValue(CharSequence text) {
        valueView.setText(text);
        return this;
    }
}
