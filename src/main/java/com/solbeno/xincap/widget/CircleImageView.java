/*
 * Draws its image through a circular clip, e.g. a 100 by 60 view shows a circle of radius 30
 * centred at (50, 30).
 */
package com.solbeno.xincap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image shown as a circle (the largest one centred in the view).
 */
public class CircleImageView extends NetworkImageView {

    private Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mClipPath.reset();
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restore keep the clip to this draw pass; the path is reused so onDraw allocates
        // nothing.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
