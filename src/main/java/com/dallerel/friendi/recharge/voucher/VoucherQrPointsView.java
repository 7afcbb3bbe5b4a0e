/*
 * Draws a small filled red square at each point handed to setPoints, replacing the previous set.
 */
package com.dallerel.friendi.recharge.voucher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class VoucherQrPointsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ArrayList<RectF> rects = new ArrayList<>(4);

    public VoucherQrPointsView(Context context) {
        this(context, null);
    }

    public VoucherQrPointsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoucherQrPointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RectF rect : rects) canvas.drawRect(rect, paint);
    }

    public void setPoints(PointF[] points) {
        rects.clear();
        for (PointF point : points) {
            // Each square is 10 by 10 pixels centred on the point, so (100, 40) gives the
            // rectangle from 95, 35 to 105, 45.
            RectF center = new RectF(point.x - 5, point.y - 5, point.x + 5, point.y + 5);
            rects.add(center);
        }
        // postInvalidate rather than invalidate, so setPoints may be called off the UI thread. The
        // old squares vanish on the next draw.
        this.postInvalidate();
    }
}
