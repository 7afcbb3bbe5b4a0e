/*
 * Three-column row of the plan table. init inflates its layout and finds three text views, and
 * setData copies the first three array entries into them in order. Every constructor runs init, so
 * setData can be called on any instance.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallerel.friendi.R;

public class PlansRatesRows3View extends FrameLayout {

    private TextView textView1, textView2, textView3;

    public PlansRatesRows3View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PlansRatesRows3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlansRatesRows3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlansRatesRows3View(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_plans_rates_rows_3, this);
        textView1 = findViewById(R.id.view1);
        textView2 = findViewById(R.id.view2);
        textView3 = findViewById(R.id.view3);
    }

    /**
     * Needs at least three entries. addRowsView sends only rows of length exactly three here, and
     * this row takes no alignment.
     */
    public void setData(String[] data) {
        textView1.setText(data[0]);
        textView2.setText(data[1]);
        textView3.setText(data[2]);
    }
}
