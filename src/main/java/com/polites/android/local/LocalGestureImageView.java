/*
 * Shows an image through a single transform matrix, starting fitted and centred, then letting the
 * user pinch-zoom, drag-pan and fling it. Every change to the matrix goes through applyMatrix,
 * which shifts the image back over the view, so zoom, drag and fling all stay within the same
 * bounds. A fling is a FlingAnimation run frame by frame by the frame runnable, with this view as
 * its listener, so each reported offset arrives through onMove. reset rebuilds the fitted state
 * whenever the drawable or the view size changes, and a new touch stops any running animation.
 */
package com.polites.android.local;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * <p>An ImageView that fits its image, zooms it with a pinch and pans it with a drag or a fling.</p>
 */
public class LocalGestureImageView extends ImageView implements FlingAnimationListener
{

    /**
     * Upper zoom limit as a multiple of fitScale, not an absolute scale.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * The one transform handed to setImageMatrix; rect is scratch space for mapping the image
     * bounds through it.
     */
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * fitScale is the scale at which the whole image fits; scale tracks the zoom currently in
     * matrix and is kept between fitScale and fitScale * MAX_ZOOM by onScale, while panning leaves
     * it unchanged.
     */
    private float fitScale = 1f;
    private float scale = 1f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * The running animation, or null when none; lastFrameTime is the wall-clock time of the
     * previous frame, so update gets the elapsed milliseconds.
     */
    private Animation animation;
    private long lastFrameTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run()
        {
            // Guards against a frame that runs once no animation is set.
            if (animation == null) {
                return;
            }
            long now = System.currentTimeMillis();
            // A true result means keep going, so the next frame is posted; false clears the
            // animation and no further frame is scheduled.
            if (animation.update(LocalGestureImageView.this, now - lastFrameTime)) {
                lastFrameTime = now;
                postOnAnimation(this);
            } else {
                animation = null;
            }
        }
    };

    public LocalGestureImageView(Context context)
    {
        this(context, null);
    }

    public LocalGestureImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // MATRIX scale type is what makes setImageMatrix control the drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The requested scale is clamped, and only the ratio to the current scale is
                // applied. Example: fitScale 0.5 gives a maximum of 2.0; at scale 1.8 a gesture
                // factor of 1.25 asks for 2.25, which is clamped to 2.0, so the matrix is scaled
                // by 2.0 / 1.8 ≈ 1.11.
                float target = Math.max(fitScale, Math.min(scale * detector.getScaleFactor(), fitScale * MAX_ZOOM));
                float factor = target / scale;
                scale = target;
                // Scaling about the focus point keeps the spot under the fingers in place, before
                // applyMatrix corrects the edges.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Claiming the down event is what lets GestureDetector go on to report scrolls and
                // flings.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                FlingAnimation fling = new FlingAnimation();
                fling.setVelocityX(velocityX);
                fling.setVelocityY(velocityY);
                fling.setListener(LocalGestureImageView.this);
                animationStart(fling);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                return performClick();
            }
        });
    }

    /**
     * Runs the animation once per frame until its update returns false.
     */
    public void animationStart(Animation animation)
    {
        // Replaces any current animation and restarts the frame clock, so the first update sees
        // only the time since this call.
        this.animation = animation;
        lastFrameTime = System.currentTimeMillis();
        postOnAnimation(frame);
    }

    public void animationStop()
    {
        animation = null;
        removeCallbacks(frame);
    }

    @Override
    public void onMove(float moveX, float moveY)
    {
        // Fling steps are clamped by applyMatrix just like a drag.
        matrix.postTranslate(moveX, moveY);
        applyMatrix();
    }

    @Override
    public void onComplete()
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A new touch cancels a running fling, so the finger takes over at once.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            animationStop();
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress its events are kept away from the gesture detector, so
        // two-finger movement does not also pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every touch is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // A new drawable gets a fresh fit; reset returns early until the view has a size.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed on each size change.
        reset();
    }

    /**
     * Fits the whole image in the view, centred.
     */
    private void reset()
    {
        Drawable drawable = getDrawable();
        // matrix is still null if this runs from the superclass constructor, before field
        // initializers. The zero and negative checks avoid dividing by zero and skip drawables
        // with no intrinsic size.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        animationStop();
        // The smaller ratio makes the whole image fit. Example: a 1080x1920 view and a 2000x1000
        // image give min(0.54, 1.92) = 0.54.
        fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        scale = fitScale;
        // setScale discards any earlier pan or zoom.
        matrix.setScale(scale, scale);
        applyMatrix();
    }

    /**
     * Keeps the image over the view: centred on an axis where it is smaller, edge to edge where
     * it is larger.
     */
    private void applyMatrix()
    {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Maps the image bounds into view coordinates, then translates by the per-axis
            // correction computed from them.
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size)
    {
        if (end - start <= size) {
            // Smaller than the view: centre it. Example: size 1080 and an image spanning 100 to
            // 900 (800 wide) gives (1080 - 800) / 2 - 100 = 40, moving it to 140 to 940.
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: a gap at the start edge is closed by moving back by start, and a
        // gap at the end edge by moving forward by size - end; with no gap there is no shift.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
