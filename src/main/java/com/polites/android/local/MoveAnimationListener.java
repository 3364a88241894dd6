package com.polites.android.local;

/**
 * <p>
 * Listens for movement.
 * </p>
 *
 */
public interface MoveAnimationListener {

    /**
     * Called with the x and y of each movement step.
     */
    public void onMove( float x, float y );

}
