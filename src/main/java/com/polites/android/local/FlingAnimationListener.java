package com.polites.android.local;

/**
 * <p>
 * Implementing this type of listener allows you to react whenever a movement
 * happens in a fling animation, and whenever the animation completes.
 * </p>
 *
 */
public interface FlingAnimationListener {

    /**
     * Called when the animation moves.
     *
     * @param moveX The number of pixels the image was moved.
     * @param moveY The number of pixels the image was moved.
     */
    public void onMove( float moveX, float moveY );

    /**
     * Called when the animation completes.
     */
    public void onComplete();

}
