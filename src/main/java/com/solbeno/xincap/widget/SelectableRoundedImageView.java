/*
 * Clips a Volley network image to a rounded rectangle with four separate corner radii.
 * setCornerRadiiDP converts the dp values to pixels and asks for a redraw. onDraw then rebuilds
 * the clip path at the view's current size before the image is drawn.
 */
package com.solbeno.xincap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image with its own radius for each corner.
 */
public class SelectableRoundedImageView extends NetworkImageView {

    // x and y radius pairs in Path order: top-left, top-right, bottom-right, bottom-left.
    private float[] mRadii = new float[8];
    private Path mClipPath = new Path();
    private RectF mRect = new RectF();

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Radii in dp.
     */
    public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        float density = getResources().getDisplayMetrics().density;
        // Each corner gets equal x and y radii, so corners are circular. Example: at density 2, a
        // leftTop of 6 dp stores 12 px in slots 0 and 1.
        mRadii[0] = mRadii[1] = leftTop * density;
        mRadii[2] = mRadii[3] = rightTop * density;
        mRadii[4] = mRadii[5] = rightBottom * density;
        mRadii[6] = mRadii[7] = leftBottom * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        // The save and restore pair keeps the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
