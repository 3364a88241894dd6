/*
 * Draws a scan frame: a centred square two thirds the size of the shorter side, four shaded bands
 * covering everything outside it, and a stroked outline around it. drawViewfinder only requests a
 * redraw.
 */
package com.solbeno.xincap.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the preview around a centred square and frames the square where the code is aimed.
 */
public final class ViewfinderView extends View {

    private final Paint mPaint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080×1920 view gives size 720, left 180 and top 600.
        int size = Math.min(width, height) * 2 / 3;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x60000000);
        // The top and bottom bands span the full width, while the side bands cover only the
        // square's rows, so no area is shaded twice.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top + size, width, height, mPaint);
        canvas.drawRect(0, top, left, top + size, mPaint);
        canvas.drawRect(left + size, top, width, top + size, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(0xFF00CC66);
        canvas.drawRect(left, top, left + size, top + size, mPaint);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
