/*
 * Two-column row of the plan table. init inflates its layout and finds both text views. setData
 * sets widths and alignment for the given align value, then copies the first two array entries in.
 * Every constructor runs init, so any instance is ready for setData.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallerel.friendi.R;

public class PlansRatesRows2View extends FrameLayout {

    private TextView textView1, textView2;

    public PlansRatesRows2View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PlansRatesRows2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlansRatesRows2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlansRatesRows2View(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_plans_rates_rows_2, this);
        textView1 = findViewById(R.id.view1);
        textView2 = findViewById(R.id.view2);
    }

    public void setData(String[] data, String align) {
        // "left", in any case, only start-aligns the second column and keeps the widths from the
        // layout.
        if ("left".equalsIgnoreCase(align)) {
            textView2.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        } else {
            // For any other align, the first column shrinks to its text width with no weight. The
            // second gets weight 4 and end alignment, so it fills the rest of the row. The casts
            // assume both text views sit directly in a LinearLayout.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) textView1.getLayoutParams();
            params1.width = LayoutParams.WRAP_CONTENT;
            params1.weight = 0;
            textView1.setLayoutParams(params1);

            textView2.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) textView2.getLayoutParams();
            params2.weight = 4;
            textView2.setLayoutParams(params2);

        }

        // Reads data[0] and data[1], so the array needs two entries.
        textView1.setText(data[0]);
        textView2.setText(data[1]);
    }
}
