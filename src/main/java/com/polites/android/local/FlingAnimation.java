package com.polites.android.local;

/**
 * <p>This class calculates the motion which is required to simulate the
 * throwing of an object.</p>
 *
 */
public class FlingAnimation implements Animation
{

    /**
     * The initial velocity on the x axis.
     */
    private float velocityX;

    /**
     * The initial velocity on the y axis.
     */
    private float velocityY;

    /**
     * The movement factor that is applied over time.  A factor below 1
     * means that the object in motion will slow down over time.
     */
    private float factor = 0.95f;

    /**
     * The threshold at which the animate will be considered stationary.
     */
    private float threshold = 10f;

    /**
     * This listener is notified when movement occurs.
     */
    private FlingAnimationListener listener;

    /**
     * Calculate the next step in the animation.
     *
     * @see com.polites.android.local.Animation#update(LocalGestureImageView, long)
     */
    public boolean update( LocalGestureImageView imageView, long timeDelta )
    {

        // Converts milliseconds to seconds so velocities act as pixels per second; a 16 ms frame
        // at 1000 px/s moves 16 px.
        float time = timeDelta / 1000f;

        float offsetX = velocityX * time;

        float offsetY = velocityY * time;

        // Decay is applied once per call, not scaled by elapsed time, so the slowdown depends on
        // how often update runs.
        velocityX *= factor;
        velocityY *= factor;

        // Motion stops as soon as either axis drops to the threshold; velocities of 2000 and 5 end
        // after one step.
        boolean active =
            Math.abs( velocityX ) > threshold && Math.abs( velocityY ) > threshold;

        if (listener != null) {
            // The final step still reports its offset before onComplete is called.
            listener.onMove(offsetX, offsetY);

            if (!active) {
                listener.onComplete();
            }
        }

        return active;
    }

    /**
     * @param velocityX the velocityX to set
     */
    public void setVelocityX( float velocityX )
    {
        this.velocityX = velocityX;
    }

    /**
     * @param velocityY the velocityY to set
     */
    public void setVelocityY( float velocityY )
    {
        this.velocityY = velocityY;
    }

    /**
     * @param factor the factor to set
     */
    public void setFactor( float factor )
    {
        this.factor = factor;
    }

    public void setListener( FlingAnimationListener listener )
    {
        this.listener = listener;
    }
}
