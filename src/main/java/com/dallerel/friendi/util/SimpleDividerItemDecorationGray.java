/*
 * Draws a gray divider below each RecyclerView item except the last, and reserves space for it.
 * getItemOffsets adds a bottom gap equal to the drawable's intrinsic height under every item.
 * onDraw paints the drawable into that gap, inset by the parent's padding plus an optional
 * horizontal padding given in dp.
 */
package com.dallerel.friendi.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;

public class SimpleDividerItemDecorationGray extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    /**
     * Horizontal inset in pixels, applied at both ends of each divider; it stays zero unless the
     * second constructor converts a dp value.
     */
    protected int mPaddingHorizontal = 0;

    public SimpleDividerItemDecorationGray(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.divider_list_gray);
    }

    public SimpleDividerItemDecorationGray(Context context, int paddingHorizontal) {
        mDivider = context.getResources().getDrawable(R.drawable.divider_list_gray);
        mPaddingHorizontal = MetricsUtils.convertDpToPixel(context, paddingHorizontal);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + mPaddingHorizontal;
        final int right = parent.getWidth() - parent.getPaddingRight() - mPaddingHorizontal;

        final int childCount = parent.getChildCount();
        // The loop stops at childCount - 1, so the last visible child gets no line even though its
        // bottom gap is still reserved.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding the bottom margin puts the line below the child's margin; a child bottom of
            // 200, a margin of 8 and a divider height of 2 give a band from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This overwrites any offsets set by super, leaving only the bottom gap.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
