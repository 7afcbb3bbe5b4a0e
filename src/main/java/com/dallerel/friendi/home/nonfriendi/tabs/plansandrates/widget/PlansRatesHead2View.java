/*
 * Two-column header for the plan table. init inflates the layout and finds both text views.
 * setData then sets how the second column is aligned and copies the first two list entries in.
 * Every constructor runs init, so the view works whether it is built in code or from XML.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallerel.friendi.R;

import java.util.List;

public class PlansRatesHead2View extends FrameLayout {

    private TextView textView1, textView2;

    public PlansRatesHead2View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PlansRatesHead2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlansRatesHead2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlansRatesHead2View(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_plans_rates_head_2, this);
        textView1 = findViewById(R.id.view1);
        textView2 = findViewById(R.id.view2);
    }

    public void setData(List<String> data, String align) {
        // The match ignores case, so "LEFT" also counts. Any other value, null included,
        // right-aligns the second column through gravity END.
        if ("left".equalsIgnoreCase(align)) {
            textView2.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        } else {
            textView2.setGravity(Gravity.END);
        }

        // Needs at least two entries. PlansDataChildView passes lists of exactly two.
        textView1.setText(data.get(0));
        textView2.setText(data.get(1));
    }
}
