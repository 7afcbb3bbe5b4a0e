/*
 * Three-column header for the plan table. init inflates its layout and finds three text views, and
 * setData copies the first three list entries into them in order. It has no alignment option.
 * Every constructor runs init, so the views exist before setData.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallerel.friendi.R;

import java.util.List;

public class PlansRatesHead3View extends FrameLayout {

    private TextView textView1, textView2, textView3;

    public PlansRatesHead3View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PlansRatesHead3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlansRatesHead3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlansRatesHead3View(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_plans_rates_head_3, this);
        textView1 = findViewById(R.id.view1);
        textView2 = findViewById(R.id.view2);
        textView3 = findViewById(R.id.view3);
    }

    /**
     * Needs at least three entries. PlansDataChildView only calls this with a list of exactly
     * three.
     */
    public void setData(List<String> data) {
        textView1.setText(data.get(0));
        textView2.setText(data.get(1));
        textView3.setText(data.get(2));
    }
}
